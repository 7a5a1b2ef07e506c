package name.selvaza.gradle_plugins.internal._relocated.io.github.classgraph;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;

import name.selvaza.gradle_plugins.dsl.internal.Generated;
import name.selvaza.gradle_plugins.dsl.internal.RelocatedClass;

import org.jetbrains.annotations.ApiStatus;

@RelocatedClass
@SuppressFBWarnings
@ApiStatus.Internal
@Generated
public abstract class HierarchicalTypeSignature extends ScanResultObject {

    protected AnnotationInfoList typeAnnotationInfo;

    protected void addTypeAnnotation(final AnnotationInfo typeAnnotationInfo) {
        if (this.typeAnnotationInfo == null) {
            this.typeAnnotationInfo = new AnnotationInfoList(1);
        }
        this.typeAnnotationInfo.add(typeAnnotationInfo);
    }

    protected abstract void addTypeAnnotation(List<Classfile.TypePathNode> typePath, AnnotationInfo typeAnnotationInfo);

    @Override
    void setScanResult(final ScanResult scanResult) {
        super.setScanResult(scanResult);
        if (typeAnnotationInfo != null) {
            for (final AnnotationInfo annotationInfo : typeAnnotationInfo) {
                annotationInfo.setScanResult(scanResult);
            }
        }
    }

    public AnnotationInfoList getTypeAnnotationInfo() {
        return typeAnnotationInfo;
    }

    protected abstract void toStringInternal(boolean useSimpleNames, AnnotationInfoList annotationsToExclude,
                                             StringBuilder buf);

    @Override
    protected void toString(final boolean useSimpleNames, final StringBuilder buf) {
        toStringInternal(useSimpleNames, null, buf);
    }

}

package name.selvaza.building.gradle_plugins.utils

import org.objectweb.asm.Opcodes

/** The ASM API version of the class visitors */
const val ASM_API = Opcodes.ASM9

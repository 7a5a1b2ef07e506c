/*
 * Extension helpers for property switches, reacting to applied plugins, ordered after-evaluate and
 * task actions, and lookups of extensions, conventions and collection elements. Ordered
 * after-evaluate actions share one global counter and a per-project queue guarded by one lock.
 * Ordered task actions live in an extension on each task, drained by a single registered doFirst
 * or doLast.
 */
package name.selvaza.building.gradle_plugins.utils

import java.util.PriorityQueue
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import org.gradle.api.DomainObjectCollection
import org.gradle.api.NamedDomainObjectCollection
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.artifacts.Configuration
import org.gradle.api.plugins.Convention
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.specs.Spec
import org.gradle.api.tasks.TaskCollection
import org.gradle.api.tasks.TaskContainer

/**
 * TRUE gives true; yes or a missing property gives false. The JvmName stops its static form
 * clashing with the two-argument function below, which has the same JVM signature.
 */
@JvmName("isProjectDisabledBy")
fun Project.isDisabledBy(disabledId: String): Boolean = findProperty(disabledId)?.toString()?.toBoolean() == true
fun isDisabledBy(project: Project, disabledId: String) = project.isDisabledBy(disabledId)


fun Project.applyPlugin(pluginId: String) = pluginManager.apply(pluginId)
fun Project.applyPlugin(type: Class<out Plugin<*>>) = pluginManager.apply(type)

fun Project.withPlugin(pluginId: String, action: (Project) -> Unit) = pluginManager.withPlugin(pluginId) { action(this) }

/**
 * Runs the action once every argument is applied: a String is a plugin ID, and a Collection is
 * satisfied by any one of its IDs.
 */
fun Project.withPlugins(vararg pluginIds: Any, action: (Project) -> Unit) {
    // withPlugins("java", listOf("kotlin", "org.jetbrains.kotlin.jvm")) becomes [[java], [kotlin,
    // org.jetbrains.kotlin.jvm]]: java is required, and either Kotlin ID satisfies the second
    // group.
    withPluginGroups(pluginIds.map { ids -> if (ids is Collection<*>) ids.map(Any?::toString) else listOf(ids.toString()) }, action)
}

private fun Project.withPluginGroups(groups: List<List<String>>, action: (Project) -> Unit) {
    // No group left means every group was satisfied, so the action runs now.
    if (groups.isEmpty()) return action(this)
    // One flag per level stops a second run: for [[a], [b, c]], applying a moves on to [[b, c]],
    // where b runs the action and a later c finds the flag set.
    var isSatisfied = false
    groups.first().forEach { pluginId ->
        withPlugin(pluginId) {
            if (!isSatisfied) {
                isSatisfied = true
                withPluginGroups(groups.drop(1), action)
            }
        }
    }
}


private class OrderedAction(val order: Int, val index: Long, val action: (Project) -> Unit)

private val orderedActionIndex = AtomicLong()
/**
 * Weak keys let a finished project be collected; an entry lives from its first deferred action
 * until its queue is drained.
 */
private val afterEvaluateActions = WeakHashMap<Project, PriorityQueue<OrderedAction>>()

/**
 * Runs after the project is evaluated, from the lowest order; actions of the same order run as they
 * were added. Once the project is evaluated, the action runs at once.
 */
fun Project.afterEvaluateOrdered(order: Int = 0, action: (Project) -> Unit) {
    val queue = synchronized(afterEvaluateActions) {
        // An existing queue already has its listener, so the action joins it; an executed project
        // gets null and runs it now; otherwise one queue and one afterEvaluate listener are made.
        afterEvaluateActions[this] ?: if (state.executed) null else {
            PriorityQueue(compareBy<OrderedAction>({ it.order }, { it.index })).also { newQueue ->
                afterEvaluateActions[this] = newQueue
                afterEvaluate { project ->
                    while (true) {
                        val next = synchronized(afterEvaluateActions) {
                            // The entry is removed only once the queue is empty, so actions added
                            // while draining join this queue and run by order.
                            newQueue.poll() ?: null.also { afterEvaluateActions.remove(project) }
                        } ?: break
                        next.action(project)
                    }
                }
            }
        }
    }
    if (queue == null) return action(this)
    synchronized(afterEvaluateActions) { queue.add(OrderedAction(order, orderedActionIndex.incrementAndGet(), action)) }
}


fun <T : Task> Project.configureTasks(type: Class<T>, action: (T) -> Unit) {
    tasks.withType(type) { action(it) }
}

/**
 * The action gets each element, present or added later, both as receiver and as parameter.
 */
fun <T> DomainObjectCollection<T>.configure(action: T.(T) -> Unit) {
    all { it.action(it) }
}

fun <T, S : T> DomainObjectCollection<T>.configure(type: Class<S>, action: S.(S) -> Unit) {
    withType(type) { it.action(it) }
}

/**
 * Configures the element of that name when it exists or once it is added; none is created.
 */
fun <T> NamedDomainObjectCollection<T>.configure(name: String, action: T.(T) -> Unit) {
    // Matches by the collection's namer, so configure("compileJava") given before the task exists
    // runs once it is added.
    matching(Spec<T> { namer.determineName(it) == name }).all { it.action(it) }
}

operator fun <T> NamedDomainObjectCollection<T>.get(name: String): T = getByName(name)

operator fun <S : Task> TaskContainer.get(type: Class<S>): TaskCollection<S> = withType(type)

operator fun <T : Any> Project.get(type: Class<T>): T = extensions.findByType(type) ?: convention.findPlugin(type) ?: extensions.getByType(type)
inline fun <reified T : Any> Project.get(): T = get(T::class.java)

operator fun <T : Any> Convention.get(type: Class<T>): T = findPlugin(type) ?: getByType(type)

operator fun ExtensionContainer.contains(type: Class<*>) = findByType(type) != null

fun ExtensionContainer.addIfNotContains(name: String, extension: Any) {
    if (findByName(name) == null) add(name, extension)
}

/**
 * An existing task of that name is cast, not reconfigured: configurer runs only on a new task, and
 * a task of another type makes cast throw.
 */
fun <T : Task> getOrCreate(tasks: TaskContainer, name: String, type: Class<T>, configurer: (T) -> Unit): T {
    return type.cast(tasks.findByName(name)) ?: tasks.create(name, type) { configurer(it) }
}


@JvmName("makeConfigurationNotTransitive")
fun Configuration.makeNotTransitive() {
    isTransitive = false
}

fun makeNotTransitive(configuration: Configuration) = configuration.makeNotTransitive()


fun <T : Task> T.doFirstOrdered(order: Int = 0, action: (T) -> Unit) =
    getTaskActions(DoFirstTaskActionsExtension::class.java) { doFirst { _ -> it.execute(this) } }.add(order, action)

/**
 * The first ordered action on a task adds one doLast that runs them all; later calls only add.
 * doLastOrdered(10) { a } then doLastOrdered { b } runs b, then a.
 */
fun <T : Task> T.doLastOrdered(order: Int = 0, action: (T) -> Unit) =
    getTaskActions(DoLastTaskActionsExtension::class.java) { doLast { _ -> it.execute(this) } }.add(order, action)

@Suppress("UNCHECKED_CAST")
private fun <T : Task, E : AbstractTaskActionsExtension<*>> T.getTaskActions(type: Class<E>, register: (AbstractTaskActionsExtension<T>) -> Unit): AbstractTaskActionsExtension<T> {
    extensions.findByType(type)?.let { return it as AbstractTaskActionsExtension<T> }
    val actions = type.newInstance() as AbstractTaskActionsExtension<T>
    extensions.add(type.simpleName.decapitalize(), actions)
    register(actions)
    return actions
}

fun Convention.get(name: String): Any = plugins[name] ?: getByName(name)

/*
 * Exercises JobManager through TestJob and TestDependency, which report only what the manager asks
 * of them. Each doAction call is counted and answered by the test's lambda, and doPostAction
 * appends data:isSuccess:isTimeout to a thread-safe log. Tests queue items, start and update the
 * manager, and then use awaitLog to poll for an exact log, or a fixed sleep to show that nothing
 * ran.
 */
package com.kochava.core

import com.kochava.core.job.dependency.internal.Dependency
import com.kochava.core.job.dependency.internal.DependencyConfig
import com.kochava.core.job.dependency.internal.DependencyResult
import com.kochava.core.job.group.internal.Group
import com.kochava.core.job.internal.JobHostParameters
import com.kochava.core.job.internal.JobManager
import com.kochava.core.job.job.internal.Job
import com.kochava.core.job.job.internal.JobAction
import com.kochava.core.job.job.internal.JobConfig
import com.kochava.core.job.job.internal.JobResult
import com.kochava.core.job.job.internal.JobResultApi
import com.kochava.core.job.job.internal.JobType
import com.kochava.core.log.internal.Logger
import com.kochava.core.task.internal.TaskQueue
import com.kochava.core.task.manager.internal.TaskManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class JobManagerTest {
  private val log = CopyOnWriteArrayList<String>()
  private val logger = Logger.build().buildClassLogger("Test", "Jobs")
  /**
   * JUnit makes a new instance for each test, so every test gets its own manager and log.
   */
  private val manager = JobManager.build(TaskManager.build(), JobHostParameters(0))

  /** A job that logs its runs; [action] decides each doAction. */
  private inner class TestJob(
    id: String, deps: List<String> = emptyList(), type: JobType = JobType.OneShot, nameSpace: String = "",
    private val timeoutMillis: Long = 0, private val action: TestJob.(Int) -> JobResultApi<String> = { JobResult.buildCompleteWithData(id) }
  ) : Job<JobHostParameters, String>("Test", "Test", id, nameSpace, deps, type, TaskQueue.Worker, logger) {
    var calls = 0
    // It is volatile because the test thread sets it while worker threads read it in
    // isActionComplete.
    @Volatile var complete = false
    override fun initialize(params: JobHostParameters) =
      if (timeoutMillis > 0) JobConfig.buildWithTimeout(timeoutMillis) else JobConfig.build()
    override fun doPreAction(params: JobHostParameters) {}
    override fun isActionComplete(params: JobHostParameters) = complete
    // calls counts from 1, so a lambda can answer the first, second and later attempts
    // differently.
    override fun doAction(params: JobHostParameters, action: JobAction) = action(++calls)
    override fun doPostAction(params: JobHostParameters, data: String?, isSuccess: Boolean, isTimeout: Boolean) {
      log += "$data:$isSuccess:$isTimeout"
    }
  }

  private inner class TestDependency(id: String, @Volatile var met: Boolean) :
    Dependency<JobHostParameters>("Test", "Test", id, logger) {
    override fun initialize(params: JobHostParameters) = DependencyConfig.buildDefaultNotMet()
    override fun update(params: JobHostParameters) = if (met) DependencyResult.buildMet() else DependencyResult.buildNotMet()
  }

  private fun awaitLog(vararg expected: String) {
    // Polls for about ten seconds, then asserts, so a mismatch shows both lists.
    repeat(1000) { if (log.toList() == expected.toList()) return; Thread.sleep(10) }
    assertEquals(expected.toList(), log.toList())
  }

  @Test
  fun itemsWaitForStartThenForWhatTheyDependOn() {
    val sleep = TestDependency("sleep", met = false)
    manager.queue(TestJob("second", listOf("group")))
    // second depends on the group, and the group on first, sleep and an id that is never queued.
    // Before start nothing runs, though first has no dependencies.
    manager.queue(Group("Test", "Test", "group", listOf("first", "sleep", "never-queued"), logger))
    manager.queue(TestJob("first"))
    manager.queue(sleep)
    Thread.sleep(100)
    assertTrue(log.isEmpty())

    manager.start()
    // first runs while sleep is unmet. Once sleep is met and update is called, second is expected
    // to run even though never-queued never appeared.
    awaitLog("first:true:false")
    sleep.met = true
    manager.update()
    awaitLog("first:true:false", "second:true:false")
  }

  @Test
  fun oneShotJobsWithOneIdCoexistAndPersistentOnesReplace() {
    manager.start()
    manager.queue(TestJob("event", action = { JobResult.buildCompleteWithData("a") }))
    manager.queue(TestJob("event", action = { JobResult.buildCompleteWithData("b") }))
    // Two one-shot jobs sharing an id must both run. Their order is not fixed, so the log is
    // sorted before comparing.
    repeat(1000) { if (log.size < 2) Thread.sleep(10) }
    assertEquals(listOf("a:true:false", "b:true:false"), log.sorted())
    log.clear()

    val blocked = TestDependency("block", met = false)
    manager.queue(blocked)
    manager.queue(TestJob("queue", listOf("block"), JobType.Persistent, action = { JobResult.buildCompleteWithData("old") }))
    // While both wait on block, the second persistent job with this id is expected to replace the
    // first, so only new is logged.
    manager.queue(TestJob("queue", listOf("block"), JobType.Persistent, action = { JobResult.buildCompleteWithData("new") }))
    blocked.met = true
    manager.update()
    awaitLog("new:true:false")
  }

  @Test
  fun aFinishedPersistentJobRunsAgainWhenItsActionIsNoLongerComplete() {
    manager.start()
    val job = TestJob("queue", type = JobType.Persistent)
    manager.queue(job)
    awaitLog("queue:true:false")
    // After the finished job's action is marked complete, then incomplete again, each followed by
    // an update, a second run is expected.
    job.complete = true
    manager.update()
    Thread.sleep(100)
    job.complete = false
    manager.update()
    awaitLog("queue:true:false", "queue:true:false")
  }

  @Test
  fun delayAsyncTimeoutAndCancel() {
    manager.start()
    // Delays are requested on calls 1 and 2, with -1 and 50, and call 3 completes, so doAction
    // runs exactly three times.
    val delayed = TestJob("delayed", action = { if (it < 3) JobResult.buildGoDelay(if (it == 1) -1 else 50) else JobResult.buildCompleteWithData("delayed") })
    manager.queue(delayed)
    awaitLog("delayed:true:false")
    assertEquals(3, delayed.calls)

    val async = TestJob("async", action = { if (it == 1) JobResult.buildGoAsync() else JobResult.buildCompleteWithData("async") })
    manager.queue(async)
    Thread.sleep(100)
    // After GoAsync the job stays running until resumeJobFromAsync, which leads to a second
    // doAction that completes.
    assertTrue(async.isRunning)
    async.resumeJobFromAsync()
    awaitLog("delayed:true:false", "async:true:false")

    val slow = TestJob("slow", timeoutMillis = 100, action = { JobResult.buildGoAsync() })
    manager.queue(slow)
    // With a 100 ms timeout and an action that never completes, post-action must get null data,
    // failure and timeout.
    awaitLog("delayed:true:false", "async:true:false", "null:false:true")
    assertFalse(slow.isRunning)

    val cancelled = TestJob("cancelled", type = JobType.Persistent, action = { if (it == 1) JobResult.buildGoAsync() else JobResult.buildCompleteWithData("rerun") })
    manager.queue(cancelled)
    Thread.sleep(100)
    // Cancelling the persistent job while it waits async is expected to bring a second doAction,
    // which completes with rerun.
    cancelled.cancelJobById("cancelled")
    awaitLog("delayed:true:false", "async:true:false", "null:false:true", "rerun:true:false")
  }

  @Test
  fun jobsOfOneNameSpaceRunInOrder() {
    manager.start()
    val first = TestJob("one", nameSpace = "events", action = { JobResult.buildGoAsync() })
    manager.queue(first)
    manager.queue(TestJob("two", nameSpace = "events"))
    Thread.sleep(100)
    // two must wait behind one in the events name space.
    assertEquals(Collections.emptyList<String>(), log.toList())
    first.complete = true
    // After one is marked complete and resumed, only two's post-action is expected in the log.
    first.resumeJobFromAsync()
    awaitLog("two:true:false")
  }

  @Test
  fun aRunStopsWhileWhatItWaitsOnNoLongerHolds() {
    val awake = TestDependency("awake", met = true)
    manager.queue(awake)
    manager.start()
    val job = TestJob("sender", listOf("awake"), action = { if (it < 3) JobResult.buildGoDelay(100) else JobResult.buildCompleteWithData("sent") })
    manager.queue(job)
    Thread.sleep(50)
    // awake stops holding while sender waits between delays, and nothing may complete in the next
    // 400 ms. Restoring it and updating lets sender finish.
    awake.met = false
    manager.update()
    Thread.sleep(400)
    assertTrue(log.isEmpty())
    awake.met = true
    manager.update()
    awaitLog("sent:true:false")
  }
}

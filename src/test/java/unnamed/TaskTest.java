/*
 * Plain JUnit tests cover TaskCompletionSource and its Task. Listeners added before or after
 * completion run once each, through the executor they were given. A failure goes to failure
 * listeners, and getResult then throws TaskExecutionException with the failure as its cause. After
 * a first completion, a second one is refused: setResult and setException throw, trySetException
 * returns false, and the first outcome stays. A counting executor that runs commands inline lets
 * the tests check the recorded calls right away.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskTest {

    /** Runs each command at once and records that it ran through it. */
    static class CountingExecutor implements Executor {
        /**
         * How many commands went through execute; each listener call should add exactly one.
         */
        int runs;

        @Override
        public void execute(Runnable command) {
            runs++;
            command.run();
        }
    }

    final CountingExecutor executor = new CountingExecutor();
    final List<Object> calls = new ArrayList<>();

    void listen(Task<String> task) {
        // The success listener records "success " plus the result, and the failure listener
        // records the exception itself.
        task.addOnSuccessListener(executor, result -> calls.add("success " + result))
                .addOnFailureListener(executor, calls::add);
    }

    @Test
    public void successCallsEachSuccessListenerOnceOnItsExecutorBeforeOrAfterCompletion() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // One set of listeners is added before completion and one after. Only the success
        // listeners fire, so there are 2 executor runs, not 4.
        listen(source.getTask());
        assertFalse(source.getTask().isSuccessful());
        source.setResult("done");
        listen(source.getTask());
        assertEquals(2, executor.runs);
        assertEquals(2, calls.size());
        assertEquals("success done", calls.get(0));
        assertEquals("success done", calls.get(1));
        assertTrue(source.getTask().isSuccessful());
        assertEquals("done", source.getTask().getResult());
        assertNull(source.getTask().getException());
    }

    @Test
    public void failureCallsFailureListenersAndGetResultWrapsTheCause() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        listen(source.getTask());
        Exception cause = new Exception("broken");
        source.setException(cause);
        listen(source.getTask());
        assertEquals(2, executor.runs);
        assertSame(cause, calls.get(0));
        assertSame(cause, calls.get(1));
        assertSame(cause, source.getTask().getException());
        try {
            // A failed task's getResult throws TaskExecutionException wrapping the original
            // exception.
            source.getTask().getResult();
            fail();
        } catch (TaskExecutionException e) {
            assertSame(cause, e.getCause());
        }
    }

    @Test
    public void aSecondCompletionIsRefusedAndTheFirstOutcomeStays() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        try {
            // getResult before completion throws IllegalStateException.
            source.getTask().getResult();
            fail("not complete yet");
        } catch (IllegalStateException expected) {
        }
        source.setResult("first");
        // Once completed, trySetException reports false instead of throwing, while setResult and
        // setException throw.
        assertFalse(source.trySetException(new Exception()));
        try {
            source.setResult("second");
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            source.setException(new Exception());
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("first", source.getTask().getResult());

        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        listen(failing.getTask());
        // trySetException succeeds on the first completion and passes the exception to the failure
        // listener.
        assertTrue(failing.trySetException(new Exception("tried")));
        assertEquals("tried", ((Exception) calls.get(0)).getMessage());
    }
}

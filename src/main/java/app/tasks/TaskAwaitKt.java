package app.tasks;

import ce.f_2;

import ee.h_2;

import java.util.concurrent.CancellationException;

import k8.b_2;
import k8.l_2;

import yd.k0_2;
import yd.u_2;
import yd.v_2;

import ye.n_2;

public abstract class TaskAwaitKt {

    public static final Object await(l_2 task, f_2 continuation) {
        return awaitInternal(task, null, continuation);

    }

    /**
     * Two paths: when task.o() is already true the outcome is settled here without suspending;
     * otherwise a listener on TaskExecutor.INSTANCE resumes the continuation later.
     */
    private static final Object awaitInternal(final l_2 task, final b_2 cancellationTokenSource, f_2 continuation) {
        if (task.o()) {
            Exception error = task.k();
            if (error != null) {
                // Rethrown unchanged through sneakyThrow, so a checked exception reaches the
                // caller with its own type instead of being wrapped.
                throw sneakyThrow(error);
            } else {
                if (task.n()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                } else {
                    return task.l();
                }
            }

        }
        n_2 cancellable = new n_2(de.b_2.c(continuation), 1);
        ye.l_2 cont = cancellable;
        cancellable.G();

        task.b(TaskExecutor.INSTANCE, new k8.f_2() {

            @Override
            public final void a(l_2 it) {
                // The error is checked before n(), so a task carrying an exception resumes with
                // that failure even when n() is also true.
                Exception e = it.k();
                if (e == null) {
                    if (it.n()) {
                        ye.l_2.a_2.a(cont, null, 1, null);
                    } else {
                        f_2 resumed = cont;
                        Object taskResult = it.l();
                        u_2.a_2 companion = yd.u_2.b;
                        Object value = taskResult;
                        resumed.d(u_2.b(value));
                    }
                } else {
                    f_2 resumed = cont;
                    u_2.a_2 companion = u_2.b;
                    Object exception = v_2.a(e);
                    resumed.d(u_2.b(exception));
                }

            }
        });
        // Only when a token source is passed does cancelling the continuation forward to its a();
        // await always passes null.
        if (cancellationTokenSource != null) {
            cancellable.h(new le.l_2() {

                public final void a(Throwable it) {
                    cancellationTokenSource.a();
                }

                @Override
                public Object invoke(Object o) {
                    a((Throwable) o);
                    return k0_2.a;
                }
            });
        }

        Object result = cancellable.A();
        if (result == de.b_2.f()) {
            h_2.c(continuation);
        }

        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original throwable
        // propagates; the return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }


}

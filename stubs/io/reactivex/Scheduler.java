// Stand-in for RxJava's io.reactivex.Scheduler: runs work on its own thread(s).
package io.reactivex;

public abstract class Scheduler {
    public abstract void execute(Runnable work);
}

/*
 * Holds the state FsEngine shares across threads: init success, the two callbacks and the active
 * id. The fields are volatile so a value written on one thread is seen by others without locking.
 */
package com.fenrelin.fcsdk;

/**
 * The engine's shared state; FsEngine is its only (singleton) subclass.
 */
abstract class FsEngineAbstract {

    /** true only after the licence check, the engine library and the model all succeeded */
    protected volatile boolean soInit_OK = false;
    protected volatile FsEngineCallback engineCallback;
    protected volatile FsAksAuthCallback mfsAksAuthCallback;
    /** the active id last registered with the licence server */
    protected volatile String auth_activeID;

    protected abstract FsEngineCallback getEngineCallback();
}

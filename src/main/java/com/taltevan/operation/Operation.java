/*
 * Base for operations that callers start through execute, which times and logs the subclass's
 * doExecute and returns its result unchanged.
 */
package com.taltevan.operation;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;

abstract class Operation {
    CoService service;
    private String opName;
    private long elapsedMs;

    {
        this.service = null;
        this.opName = null;
        this.elapsedMs = 0;
    }

    Operation(String name, CoService service) {
        super();
        this.service = service;
        // A null name is replaced by "unknown" for the log lines.
        this.opName = (name == null ? "unknown" : name);
    }

    protected abstract int doExecute();

    int execute() {
        // elapsedMs first holds the start time and is then overwritten with the duration.
        this.elapsedMs = System.currentTimeMillis();
        AppLog.debug(this.opName + " operation start execute.");
        int r2 = this.doExecute();
        this.elapsedMs = System.currentTimeMillis() - this.elapsedMs;
        AppLog.debug(this.opName + " operation finish. " +
                "consume " + this.elapsedMs + " ms.");

        return r2;
    }
}

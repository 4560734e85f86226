package com.module.base.monitor;

import android.util.Printer;

/*loop log printer*/
 class LoopLogPrinter implements Printer{
	 SnippetTrack track;
	@Override
	public void println(String x) {
        // Matches the main Looper's dispatch log lines; track must be set beforehand or this
        // throws.
        if(x.startsWith(">>>>> Dispatching")) {
            track.scheduleDump();
        }

        if(x.startsWith("<<<<< Finished")) {
            track.cancelDump();
        }
	}
}

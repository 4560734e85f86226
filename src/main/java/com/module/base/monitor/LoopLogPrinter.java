package com.module.base.monitor;

import android.util.Printer;

/*loop log printer*/
 class LoopLogPrinter implements Printer{
	 SnippetTrack track = SnippetTrack.getInstance();
	@Override
	public void println(String x) {
        // Matches the main Looper's dispatch log lines.
        if(x.startsWith(">>>>> Dispatching")) {
            track.scheduleDump();
        }

        if(x.startsWith("<<<<< Finished")) {
            track.cancelDump();
        }
	}
}

/*
 * Stand-in for the Hodo ad SDK's ActionController. It keeps the level and the seconds that the
 * last video_finish reported, where a caller can read them; it reports them to no server.
 */
package com.alteto.xmlAction;

public class ActionController {
	public int finishedLevel = -1;
	public int finishedSeconds = -1;

	public ActionController copy() {
		ActionController copy = new ActionController();
		copy.finishedLevel = finishedLevel;
		copy.finishedSeconds = finishedSeconds;
		return copy;
	}

	public void video_finish(int level, int seconds) {
		finishedLevel = level;
		finishedSeconds = seconds;
	}
}

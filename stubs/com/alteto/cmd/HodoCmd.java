/* Stand-in for the Hodo ad SDK's command object; it only keeps the controller it is given. */
package com.alteto.cmd;

import android.app.Activity;

import com.alteto.xmlAction.ActionController;

public class HodoCmd {
	private final Activity activity;
	private ActionController actionController;

	public HodoCmd(Activity activity) {
		this.activity = activity;
	}

	public void setActionController(ActionController actionController) {
		this.actionController = actionController;
	}
}

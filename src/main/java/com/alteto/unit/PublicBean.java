package com.alteto.unit;

import com.alteto.xmlAction.ActionController;

public class PublicBean {
	/** Set before ADActivity starts for xml_video and web_video; the activity works on a copy. */
	public static ActionController tmpAction;
}

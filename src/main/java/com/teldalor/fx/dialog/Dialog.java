package com.teldalor.fx.dialog;

import org.controlsfx.control.action.Action;

import evbeRel.util.Messages;

/**
 * The actions a dialog of Dialogs offers as its buttons; showConfirm returns the chosen one.
 */
public final class Dialog {

	public static final Action ACTION_OK = new Action(Messages.getMessage("Dialog.ok"));
	public static final Action ACTION_CANCEL = new Action(Messages.getMessage("Dialog.cancel"));
	public static final Action ACTION_YES = new Action(Messages.getMessage("Dialog.yes"));
	public static final Action ACTION_NO = new Action(Messages.getMessage("Dialog.no"));

	private Dialog() {
	}
}

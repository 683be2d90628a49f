package com.mysql.merlin.ui.actions.settings.global;

import com.mysql.merlin.ui.actions.BaseAction;

/**
 * The <code>SaveReinventorySettings</code> is taking care of validating and
 * persisting changes to the re-inventory frequency on the global settings form.
 */
public class SaveReinventorySettings extends BaseAction {
	private Integer reinventoryFrequency;

	private static final long serialVersionUID = 1L;

	private void pushBackUserInput() {
		addActionUserInput("inventoryFrequency", reinventoryFrequency);
	}

	@Override
	public String execute() {
		try {
			// The accepted range is 4 to 48 inclusive.
			if (reinventoryFrequency < 4 || reinventoryFrequency > 48) {
				addActionError(getTxt("settings.global.error.reinventoryInvalidInventoryFrequency"));
			}
			if (hasErrors()) {
				pushBackUserInput();
				return INPUT;
			}
			// Stored as text with ":00:00" appended, with no leading zero. For example, 6 becomes
			// "6:00:00" and 48 becomes "48:00:00".
			getApplicationService().setServerProperty("inventory.frequency", reinventoryFrequency + ":00:00");
			addActionMessage(getTxt("settings.global.inventory.notice.saved"));
			return SUCCESS;
		} catch (Exception e) {
			setException(e);
			return ERROR;
		}
	}

	/**
	 * @param inventoryFrequency
	 *            the inventoryFrequency to set
	 */
	public void setReinventoryFrequency(Integer inventoryFrequency) {
		this.reinventoryFrequency = inventoryFrequency;
	}
}

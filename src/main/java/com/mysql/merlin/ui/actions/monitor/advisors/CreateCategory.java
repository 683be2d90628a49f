/*
 * Handles a JSON request that creates a category from the submitted name. It rejects an empty name
 * or one the service already finds, and reports each outcome as a JSON error or an action message.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.ui.actions.BaseJSONAction;

/**
 * Add a category.
 */
public class CreateCategory extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public CreateCategory() {
		super();
	}

	private String	name;

	public void setName( String name ) {
		// The name is trimmed when it is set, so the duplicate lookup and the created category
		// both use the trimmed name.
		this.name = name.trim();
	}

	public String execute() {
		try {
			if( getStr().nullOrEmpty( name ) ) {
				addJsonError( getTxt( "advisors.manageRules.popup.createCategory.error.emptyName" ) );
			}
			else {
				Category existingCategory = getApplicationService().findCategory( name );

				if( null != existingCategory ) {
					addJsonError( getTxt( "advisors.manageRules.popup.createCategory.error.categoryExists", name ) );
				}
				else {
					// Create the category
					getApplicationService().createCategory( name );

					addActionMessage( getTxt( "advisors.manageRules.popup.createCategory.notice.success" ) );
				}
			}

		}
		catch( Exception e ) {
			setException( e );
			addJsonError( e );
		}
		return getResult();
	}

}

/*
 * Deletes the category with the submitted id through the application service and answers with a
 * localized success message. An exception from the lookup or the deletion is stored and returned
 * as a JSON error instead.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.ui.actions.BaseJSONAction;

/**
 * Delete a category.
 */
public class DeleteCategory extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public DeleteCategory() {
		super();
	}

	private int	categoryId;

	public void setCategoryId( int categoryId ) {
		this.categoryId = categoryId;
	}

	public String execute() {
		try {
			Category category = getApplicationService().findCategory( categoryId );
			getApplicationService().deleteCategory( category );
			addActionMessage( getTxt( "advisors.manageRules.popup.deleteCategory.notice.success" ) );
		}
		catch( Exception e ) {
			setException( e );
			addJsonError( e );
		}
		return getResult();
	}

}

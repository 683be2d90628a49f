/*
 * Looks up the category with the submitted id and returns its name in an object under the JSON key
 * category. Any exception, including one from the lookup or from reading the name, is stored and
 * sent as a JSON error.
 */
package com.mysql.merlin.ui.actions.monitor.advisors;

import com.mysql.merlin.server.monitors.dao.Category;
import com.mysql.merlin.ui.actions.BaseJSONAction;

import org.json.JSONObject;

/**
 * Get category info for deleting a category
 */
public class DeleteCategoryInfo extends BaseJSONAction {
	private static final long	serialVersionUID	= 1L;

	public DeleteCategoryInfo() {
		super();
	}

	private int	categoryId;

	public void setCategoryId( int categoryId ) {
		this.categoryId = categoryId;
	}

	public String execute() {
		try {
			Category category = getApplicationService().findCategory( categoryId );
			JSONObject categoryObject = new JSONObject();
			jsonContainer.put( "category", categoryObject );
			categoryObject.put( "name", category.getName() );
		}
		catch( Exception e ) {
			setException( e );
			addJsonError( e );
		}
		return getResult();
	}

}

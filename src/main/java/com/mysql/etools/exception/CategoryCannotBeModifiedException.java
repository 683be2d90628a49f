/*
 * Runtime error E1097 naming a category that is not allowed to be modified.
 */
package com.mysql.etools.exception;

public class CategoryCannotBeModifiedException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CategoryCannotBeModifiedException(String categoryName) {
		super(ExceptionCode.CategoryCannotBeModified, categoryName);
	}
}

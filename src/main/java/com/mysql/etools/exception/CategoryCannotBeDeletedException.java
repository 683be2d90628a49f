/*
 * Runtime error E1098 naming a category that is not allowed to be deleted.
 */
package com.mysql.etools.exception;

public class CategoryCannotBeDeletedException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CategoryCannotBeDeletedException(String categoryName) {
		super(ExceptionCode.CategoryCannotBeDeleted, categoryName);
	}
}

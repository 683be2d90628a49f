/*
 * Runtime error E1099 naming a category whose name is already taken.
 */
package com.mysql.etools.exception;

public class CategoryNameExistsException extends CodedException {
	private static final long serialVersionUID = 1L;

	public CategoryNameExistsException(String categoryName) {
		super(ExceptionCode.CategoryNameExists, categoryName);
	}
}

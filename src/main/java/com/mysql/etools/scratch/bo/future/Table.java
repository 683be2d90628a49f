package com.mysql.etools.scratch.bo.future;

/**
 * A database table; its triggers refer to it.
 */
public class Table {
}

package com.mysql.util;

/**
 * A Writer that discards everything written to it.
 */
public class NullWriter extends org.apache.commons.io.output.NullWriter {
}

package com.mysql.etools.scratch.bo;

/**
 * The machine an agent runs on; its network interfaces refer to it.
 */
public class Host {
}

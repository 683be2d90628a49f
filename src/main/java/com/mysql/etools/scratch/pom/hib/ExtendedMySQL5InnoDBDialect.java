package com.mysql.etools.scratch.pom.hib;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.dialect.MySQL5InnoDBDialect;

/**
 * This dialect does nothing but change the way a longtext sql column is casted
 * to TEXT instead of STRING.
 */
public class ExtendedMySQL5InnoDBDialect extends MySQL5InnoDBDialect {
    
    public ExtendedMySQL5InnoDBDialect() {
        registerHibernateType(Types.LONGVARCHAR, Hibernate.TEXT.getName());
    }//constructor
    
}//ExtendedMySQL5InnoDBDialect

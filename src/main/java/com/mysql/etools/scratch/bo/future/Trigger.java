/*
 * Describes a database trigger by id, owning table, name, definer and statement text; only the id
 * cannot change after construction.
 */
package com.mysql.etools.scratch.bo.future;

public class Trigger {
    private Integer id;
    /**
     * This field is public as well as having accessors, so it can be changed directly without
     * going through setTable.
     */
    public Table table;
    private String name;
    private String definer;
    private String statement;

    public Trigger(Integer id, Table table, String name, String definer, String statement) {
        this.id = id;
        this.table = table;
        this.name = name;
        this.definer = definer;
        this.statement = statement;
    }

    public String getDefiner() {
        return definer;
    }

    public void setDefiner(String definer) {
        this.definer = definer;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }
}

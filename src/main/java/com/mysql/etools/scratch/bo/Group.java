/*
 * Keeps a named group record and a set of the matching Server objects in step. The constructor
 * fills the set from the record's members through the Manager, add and remove change both the
 * record and the set, and update saves the record through the Manager's persistence. Changes stay
 * unsaved until update is called.
 */
package com.mysql.etools.scratch.bo;

import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.NamedGroup;
import com.mysql.etools.scratch.pom.Persistence;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Group implements Cacheable {
    private final NamedGroup dao;
    /**
     * A HashSet, so a server equal to one already held is kept only once; getServers exposes it as
     * a read-only live view.
     */
    private final Set<Server> servers = new HashSet<Server>();
    private final Persistence db;

    Group(NamedGroup groupDao, Manager mgr) {
        this.dao = groupDao;
        this.db = mgr.persistence();
        Collection<InventoryObject> objs = dao.getMembers();

        for (InventoryObject obj : objs) {
            Server s = mgr.getServer(obj.getId());
            servers.add(s);
        }
    }

    NamedGroup dao() {
        return dao;
    }

    @Override public int getId() {
        return dao.getId();
    }

    public String getName() {
        return dao.getName();
    }

    public void setName(String name) {
        dao.setName(name);
    }

    public void add(Server server) {
        InventoryObject iobj = server.getInstance();

        dao.add(iobj);
        servers.add(server);
    }

    public void remove(Server server) {
        InventoryObject iobj = server.getInstance();

        dao.remove(iobj);
        servers.remove(server);
    }

    public Collection<Server> getServers() {
        return Collections.unmodifiableCollection(servers);
    }

    public void update() {
        db.save(dao);
    }
}

/*
 * Counts the dc_known_items rows that pair an item with a server's agent, using the caller's
 * JDBCTemplate. The item id is resolved from ItemsOperations' cache by namespace, class name and
 * attribute.
 */
package com.mysql.merlin.server.collect.dao;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;

class KnownItemCountAction implements DatabaseAction<Integer>
{

    final Item item;

    final ServerEntry server;

    final ItemsOperations operations;

    KnownItemCountAction(ItemsOperations operations,
            Item item,
            ServerEntry server)
    {
        super();
        this.operations = operations;
        this.item = item;
        this.server = server;
    }

    public Integer execute(JDBCTemplate jdbc)
    {

        int itemId = operations.getItemId(jdbc,
                item.getNameSpace(),
                item.getClassName(),
                item.getAttribName());

        // An item missing from the cache counts as 0, and no query runs.
        if (itemId == -1)
        {
            return 0;
        }

        String sql =
                "SELECT count(*) " +
                "           FROM " + ItemsOperations.KNOWN_ITEMS_TABLE_NAME +
                "           WHERE item_id=? " +
                "            AND agent_id=?";


        Object[] params =
        {
            new Integer(itemId),
            new Integer(server.getAgentId())
        };
        return new Integer(jdbc.getIntWithQuery(sql, params));
    }
}

/*
 * Exercises the server and group management actions: the listing page gives "success" and the
 * group and server edits answer with a "json" result. Each edit is checked through the service
 * afterwards by name or id, and several tests read group ids or servers before the action runs
 * because the action changes what a later lookup would find. The default "All Servers" group is
 * expected to come first and to refuse deletion.
 */
package com.mysql.merlin.ui.actions.settings.servers;

import com.mysql.merlin.server.inventory.dao.ServerEntry;
import com.mysql.merlin.ui.actions.ActionBaseTestCase;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The servers and groups page and its JSON jobs.
 */
public class ManageServersTest extends ActionBaseTestCase {

	/**
	 * "All Servers" comes first; its servers that no other group holds are marked ungrouped.
	 */
	public void testListServers() throws Exception {
		ManageServers action = createAction(ManageServers.class, "", "ManageServers");
		assertEquals("success", proxy.execute());
		// Six groups, "All Servers" included.
		assertEquals(6, action.groups.size());
		int ungrouped = 0;
		// Group 0 is "All Servers", so this walks every server and counts those that no other
		// group holds.
		for (ManageServers.ServerContainer server : action.groups.get(0).servers) {
			// Each server in this data set is expected to report its agent as down.
			assertEquals("down", server.status.getAgentStatus());
			ungrouped += server.ungrouped ? 1 : 0;
		}
		assertEquals(3, ungrouped);
	}

	public void testCreateGroup() throws Exception {
		CreateServerGroup action = createAction(CreateServerGroup.class, "", "CreateServerGroup");
		action.setNewGroupName("Group 6");
		assertEquals("json", proxy.execute());
		assertTrue(service.groupExists("Group 6"));
	}

	public void testRenameGroup() throws Exception {
		// The id is read before the rename, since lookup by the old name fails afterwards.
		int groupId = service.getGroupEntry("Group 1").getGroupId();
		RenameServerGroup action = createAction(RenameServerGroup.class, "", "RenameServerGroup");
		action.setGroupId(groupId);
		action.setNewGroupName("Group 9");
		assertEquals("json", proxy.execute());
		assertFalse(service.groupExists("Group 1"));
		// Renaming keeps the group's three servers.
		assertEquals(3, service.getGroupEntry(groupId).getServers().length);
	}

	public void testDeleteGroup() throws Exception {
		DeleteServerGroup action = createAction(DeleteServerGroup.class, "", "DeleteServerGroup");
		action.setGroupId(service.getGroupEntry("Group 2").getGroupId());
		assertEquals("json", proxy.execute());
		assertFalse(service.groupExists("Group 2"));
	}

	/**
	 * "All Servers" cannot be deleted.
	 */
	public void testDeleteDefaultGroup() throws Exception {
		DeleteServerGroup action = createAction(DeleteServerGroup.class, "", "DeleteServerGroup");
		action.setGroupId(service.getGroupEntry("All Servers").getGroupId());
		assertEquals("json", proxy.execute());
		// The refusal is reported through "ret" being false, while the result name stays "json".
		assertFalse(new JSONObject(action.getJson()).getBoolean("ret"));
		assertTrue(service.groupExists("All Servers"));
	}

	public void testAddToGroup() throws Exception {
		AddToServerGroup action = createAction(AddToServerGroup.class, "", "AddToServerGroup");
		action.setGroupId(service.getGroupEntry("Group 1").getGroupId());
		// Servers are named by their display string here, not by id.
		action.setServerList(Arrays.asList("win2003a-x86 - 5 - 4.1:3304"));
		assertEquals("json", proxy.execute());
		assertEquals(4, service.getGroupEntry("Group 1").getServers().length);
	}

	public void testRemoveFromGroup() throws Exception {
		ServerEntry server = service.getGroupEntry("Group 1").getServers()[0];
		RemoveFromServerGroup action = createAction(RemoveFromServerGroup.class, "", "RemoveFromServerGroup");
		action.setGroupId(service.getGroupEntry("Group 1").getGroupId());
		action.setServerId(server.getServerId());
		assertEquals("json", proxy.execute());
		assertFalse(Arrays.asList(service.getGroupEntry("Group 1").getServers()).contains(server));
	}

	public void testDeleteServer() throws Exception {
		int serverId = service.getGroupEntry("Group 1").getServers()[0].getServerId();
		DeleteServer action = createAction(DeleteServer.class, "", "DeleteServer");
		action.setServerId(serverId);
		assertEquals("json", proxy.execute());
		// Deleting a server removes it everywhere, not only from its group.
		assertNull(service.getServerById(serverId));
	}
}

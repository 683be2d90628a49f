/*
 * Maps namespaces, types, attributes, inventory instances and named groups onto database tables,
 * and delegates users and preferences to the container's database operations. Most public methods
 * wrap their SQL in a DatabaseAction or VoidDatabaseAction and pass it to the inherited execute,
 * while private helpers take the JDBCTemplate of the action already running. Namespaces, types and
 * instances follow one pattern: select by key, and if nothing comes back insert with the same
 * parameters and use the generated key. DbType and DbInventoryObject objects keep a reference back
 * to this persistence, so their own lookups call back into it.
 */
package com.mysql.etools.scratch.pom.db;

import com.mysql.etools.scratch.bo.EmailTarget;
import com.mysql.etools.scratch.bo.GraphScheduleBuilder;
import com.mysql.etools.scratch.bo.RuleScheduleBuilder;
import com.mysql.etools.scratch.bo.User;
import com.mysql.etools.scratch.bo.rule.AlarmFilter;
import com.mysql.etools.scratch.bo.rule.Rule;
import com.mysql.etools.scratch.bo.rule.RuleCategory;
import com.mysql.etools.scratch.pom.GraphDesign;
import com.mysql.etools.scratch.pom.InventoryObject;
import com.mysql.etools.scratch.pom.NamedGroup;
import com.mysql.etools.scratch.pom.Persistence;
import com.mysql.etools.scratch.pom.PersistenceAction;
import com.mysql.etools.scratch.pom.PersistenceExecutor;
import com.mysql.etools.scratch.pom.RuleAlarm;
import com.mysql.etools.scratch.pom.RuleAlarms;
import com.mysql.etools.scratch.pom.RuleSchedule;
import com.mysql.etools.scratch.pom.TimeSeriesExpressionGraph;
import com.mysql.etools.scratch.pom.Type;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.SqlExpressionParser;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.server.security.dao.UserEntry;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;
import com.mysql.util.jdbctemplate.StringMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DbPersistence extends GeneralOperations implements Persistence, PersistenceExecutor{

	/**
	 * Each SQL text below is read once in the constructor through getSql with a dotted key, so the
	 * statements stay fixed for this object's life.
	 */
	private final String selectNamespace;
	private final String createNamespace;
	private final String selectType;
	private final String createType;
	private final String selectAttributes;
	private final String associateAttribute;
	private final String updateAttribute;
	private final String selectInstance;
	private final String selectInstances;
	private final String createInstance;
	private final String setParent;
	private final String getChildren;
	private final String saveGroup;
	private final String updateGroup;
	private final String selectGroups;
	private final String selectGroupChildren;
	private final String saveGroupChild;
	final DbDcReaderWriter dc;

	public DbPersistence(ResourceContainer rc) {
		super(rc);
		selectNamespace = getSql("namespace.select");
		createNamespace = getSql("namespace.create");
		selectType      = getSql("type.select");
		createType = getSql("type.create");
		selectAttributes = getSql("type.selectAttributes");
		associateAttribute = getSql("type.associateAttribute");
		updateAttribute = getSql("type.updateAttribute");
		selectInstance = getSql("instance.selectByTypeAndName");
		selectInstances = getSql("instance.selectByType");
		createInstance = getSql("instance.create");
		setParent  = getSql("instance.setParent");
		getChildren = getSql("instance.getChildren");
		saveGroup = getSql("groups.save");
		updateGroup = getSql("groups.update");
		selectGroups = getSql("groups.select");
		selectGroupChildren = getSql("groups.selectChildren");
		saveGroupChild = getSql("groups.saveChild");
		dc = new DbDcReaderWriter( rc );
	}
	/**
	 * Both steps run inside one action and both create missing rows. For example, the first
	 * getType("mysql", "server") inserts a namespace row, then a type row keyed by that
	 * namespace's generated id.
	 */
	public Type getType(final String namespace, final String name) {
		final DatabaseAction<Type> action = new DatabaseAction<Type>(){
			public Type execute(JDBCTemplate jdbc) {
				DbNamespace ns = ensureNamespace(jdbc, namespace);
				return ensureType(jdbc, ns, name);
			}};
			return execute(action);
	}
	/**
	 * The namespace id is read from column 1 and its name from column 2.
	 */
	private final RowToObjectMapper<DbNamespace> namespaceMapper =  new RowToObjectMapper<DbNamespace>(){
		public DbNamespace rowToObject(ResultSet rs) throws SQLException {
			int id = rs.getInt(1);
			String namespace = rs.getString(2);
			return new DbNamespace(id, namespace);
		}};
		
		/**
		 * The same one-element parameter array serves both the select and the insert. If several
		 * rows match, the first one wins.
		 */
		private DbNamespace ensureNamespace(JDBCTemplate jdbc, String name) {
			Object[] params = new Object[]{name};
			List<DbNamespace> dbns = jdbc.executeQuery(selectNamespace, params, namespaceMapper);
			if (dbns.isEmpty()){
				List<Object> keys = jdbc.executeUpdateReturningKeys(createNamespace, params);
				int id = toIntKey(keys);
				return new DbNamespace(id, name);
			}
			else {
				return dbns.get(0);
			}
		}
	
	/**
	 * The row supplies only the id (column 1) and the name (column 3), so the namespace that was
	 * already resolved is carried in by the constructor.
	 */
	private final class DbTypeMapper implements RowToObjectMapper<DbType>{
		private final DbNamespace namespace;
		DbTypeMapper(DbNamespace namespace) {
			this.namespace = namespace;
		}
		public DbType rowToObject(ResultSet rs) throws SQLException {
			int id = rs.getInt(1);
			String name= rs.getString(3);
			return new DbType(namespace, id, name, DbPersistence.this);
		}}

		/**
		 * The parameters (namespace id, type name) are reused for the insert, so a new type is
		 * always bound to the namespace that was passed in.
		 */
		private DbType ensureType(JDBCTemplate jdbc, DbNamespace namespace, String name) {
			Object[] params = new Object[]{namespace.id, name};
			List<DbType> dbt = jdbc.executeQuery(selectType, params, new DbTypeMapper(namespace));
			if (dbt.isEmpty()){
				List<Object> keys = jdbc.executeUpdateReturningKeys(createType, params);
				int id = toIntKey(keys);
				return new DbType(namespace, id, name, DbPersistence.this);
			}
			else{
				return dbt.get(0);
			}
		}

		/**
		 * Reads the id from column 1, the name from column 3 and the value type as a string from
		 * column 4, and binds each attribute to the given type.
		 */
		private class AttributeMapper implements RowToObjectMapper<DbAttribute>{

			final DbType type;

			AttributeMapper(DbType type) {
				this.type = type;
			}
			public DbAttribute rowToObject(ResultSet rs) throws SQLException {
				int id = rs.getInt(1);
				String name = rs.getString(3);
				String valueType = rs.getString(4);
				return new DbAttribute(id, name, type, valueType);
			}}
		
		/**
		 * Queries afresh on every call with no caching, so every attribute lookup in DbType
		 * reaches the database.
		 */
		DbAttribute[] getAttributes(final DbType type) {
			DatabaseAction<DbAttribute[]> action = new DatabaseAction<DbAttribute[]>(){
				public DbAttribute[] execute(JDBCTemplate jdbc) {
					Object[] params = new Object[]{type.id};
					List<DbAttribute> attrs = jdbc.executeQuery(selectAttributes, params, new AttributeMapper(type));
					return attrs.toArray(new DbAttribute[attrs.size()]);
				}};
			return execute(action);
		}

		/**
		 * Uses the caller's JDBCTemplate so the insert joins the action DbType.ensureAttribute is
		 * already running. The attribute's own id is not sent, only the type id, the name and the
		 * value type string.
		 */
		void associateAttribute(JDBCTemplate jdbc, DbAttribute attr) {
			String enumVal = attr.getValueTypeString();
			Object[] params = new Object[]{attr.getType().id, attr.getName(), enumVal};
			jdbc.executeUpdate(associateAttribute, params );
		}
			
			
		/**
		 * Matches the row by attribute id and changes only its value type.
		 */
		void updateAttribute(JDBCTemplate jdbc, DbAttribute attr) {
			String enumVal = attr.getValueTypeString();
			Object[] params = new Object[]{enumVal, attr.getId()};
			jdbc.executeUpdate(updateAttribute, params );
		}

		private class DbInventoryObjectMapper implements RowToObjectMapper<DbInventoryObject>{
			private final DbType type;
			

			DbInventoryObjectMapper(DbType type) {
				super();
				this.type = type;
			}

			/**
			 * The id comes from column 1 and the name from column 3, and the type is supplied by
			 * the mapper rather than read from the row.
			 */
			public DbInventoryObject rowToObject(ResultSet rs)	throws SQLException {
				int id = rs.getInt(1);
				String name = rs.getString(3);
				return new DbInventoryObject(id, type, name, DbPersistence.this);
			}
		}

		/**
		 * Runs the lookup-or-create helper in its own action, so asking for any name yields an
		 * instance and creates a row when none matches.
		 */
		DbInventoryObject getInstance(final DbType type, final String name) {
			DatabaseAction<DbInventoryObject> action = new DatabaseAction<DbInventoryObject>(){
				public DbInventoryObject execute(JDBCTemplate jdbc) {
					return getInstance(jdbc, type, name);
				}};
			return execute(action);
			
		}

		/**
		 * Parameters (type id, name) are shared by the select and the insert, the same pattern as
		 * ensureType.
		 */
		private DbInventoryObject getInstance(JDBCTemplate jdbc, DbType type, String name) {
			RowToObjectMapper<DbInventoryObject> mapper = new DbInventoryObjectMapper(type);
			Object[] params = new Object[]{type.id, name};
			List<DbInventoryObject> dbiol = jdbc.executeQuery(selectInstance, params, mapper);
			if (dbiol.isEmpty()){
				List<Object> keys = jdbc.executeUpdateReturningKeys(createInstance, params);
				int id = toIntKey(keys);
				return new DbInventoryObject(id, type, name, this);
			}
			return dbiol.get(0);
			
		}
		Collection<DbInventoryObject> getInstances(final DbType type) {
			DatabaseAction<Collection<DbInventoryObject>> action = new 
					DatabaseAction<Collection<DbInventoryObject>>(){
						public Collection<DbInventoryObject> execute(JDBCTemplate jdbc) {
							return getInstances(jdbc, type);
						}};
			return execute(action);
		}
		
		/**
		 * Unlike getInstance this only reads, so an unknown type gives an empty collection and
		 * creates nothing.
		 */
		private Collection<DbInventoryObject> getInstances(JDBCTemplate jdbc, DbType type) {
			RowToObjectMapper<DbInventoryObject> mapper = new DbInventoryObjectMapper(type);
			Object[] params = new Object[]{type.id};
			return jdbc.executeQuery(selectInstances, params, mapper);
		}

		void setParent(final DbInventoryObject parent, final InventoryObject child) {
			VoidDatabaseAction action = new VoidDatabaseAction(){
				@Override
				public void exec(JDBCTemplate jdbc) {
					// The parent id comes first and the child id second, matching the two
					// placeholders of the instance.setParent SQL.
					Object[] params = new Object[]{parent.getId(), child.getId()};
					jdbc.executeUpdate(setParent, params);
				}};
			execute(action);
		}
		
		/**
		 * Rebuilds each child's namespace (columns 6 and 9) and type (columns 2 and 7) from the
		 * joined row, so children of different types resolve without extra queries.
		 */
		private RowToObjectMapper<InventoryObject>
		  childObjectMapper = new RowToObjectMapper<InventoryObject>(){
			public DbInventoryObject rowToObject(ResultSet rs) throws SQLException {
				int id = rs.getInt(1);
				int typeId = rs.getInt(2);
				String name = rs.getString(3);
				int nsId = rs.getInt(6);
				String typeName = rs.getString(7);
				String namespaceName = rs.getString(9);
				DbNamespace namespace = new DbNamespace(nsId, namespaceName);
				DbType type = new DbType(namespace, typeId, typeName, DbPersistence.this);
				return new DbInventoryObject(id, type, name, DbPersistence.this);
			}};
		
		Collection<InventoryObject> getChildren(final DbInventoryObject obj) {
			DatabaseAction<Collection<InventoryObject>> action = new DatabaseAction<Collection<InventoryObject>>(){
				public Collection<InventoryObject> execute(JDBCTemplate jdbc) {
					Object[] params = new Object[]{obj.getId()};
					return jdbc.executeQuery(getChildren, params, childObjectMapper );
				}};
			return execute(action);
				
		}
		/**
		 * User calls go straight to the container's dbOps. A null UserEntry becomes a null User
		 * rather than an exception.
		 */
		public User createUser(String name, String password, String role) {
			UserEntry user = rc.dbOps().createUser(name, password, role);
			return (user!=null) ? new DbUser(user, rc) : null;
		}
		public User findUser(int id) {
			UserEntry user = rc.dbOps().getUser(id);
			return (user!=null) ? new DbUser(user, rc) : null;
		}
		public User findUser(String name) {
			UserEntry user = rc.dbOps().getUser(name);
			return (user!=null) ? new DbUser(user, rc) : null;
		}
		public void remove(User user) {
			rc.dbOps().deleteUser(user.getId());
		}
		/**
		 * Each entry is wrapped in a DbUser, and the list is returned read-only.
		 */
		public Collection<User> getUsers() {
			UserEntry[] userList = rc.dbOps().getUserList();
			List<User> users = new LinkedList<User>();
			for (UserEntry entry : userList){
				users.add(new DbUser(entry, rc));
			}
			return Collections.unmodifiableCollection(users);
		}
		/**
		 * Member rows are deleted before the group_names row, both inside one action, using inline
		 * SQL rather than the loaded statements.
		 */
		public void remove(final NamedGroup group) {
			VoidDatabaseAction action = new VoidDatabaseAction(){
				@Override
				public void exec(JDBCTemplate jdbc) {
					Object[] params = new Object[]{group.getId()};
					String sql = "DELETE from group_members_v2 where group_id=?";
					jdbc.executeUpdate(sql, params);
					sql = "DELETE from group_names where group_id=?";
					jdbc.executeUpdate(sql, params);
				}};
			execute( action );
		}

		private final RowToObjectMapper<NamedGroup> groupMapper =  new RowToObjectMapper<NamedGroup>(){
			public NamedGroup rowToObject(ResultSet rs) throws SQLException {
				int id = rs.getInt(1);
				String name = rs.getString(2);
				return new NamedGroup(id, name);
			}};
		
		/**
		 * The server type is resolved before the action starts, through its own execute call.
		 * Every member name is then resolved as a "mysql"/"server" instance.
		 */
		public Collection<NamedGroup> getGroups() {
			final Type serverType = getType("mysql", "server");
			DatabaseAction<List<NamedGroup>> action = new DatabaseAction<List<NamedGroup>>(){
				public List<NamedGroup> execute(JDBCTemplate jdbc) {
					List<NamedGroup> sgs = jdbc.executeQuery(selectGroups, groupMapper);
					populateGroupMembers(serverType, jdbc, sgs);
					return sgs;
				}};
			return execute(action);
		}
		/**
		 * An id greater than 0 selects the update. Otherwise the row is inserted and the generated
		 * key is written back into the group. Member rows are always deleted and rewritten from
		 * getMembers. For example, a new group "prod" with two servers gets, say, id 7, then zero
		 * member rows are deleted and two are inserted.
		 */
		public void save(final NamedGroup group) {
			VoidDatabaseAction action = new VoidDatabaseAction(){

				@Override
				public void exec(JDBCTemplate jdbc) {
					Object[] params;
					String sql;
					if (group.getId() > 0){
						params = new Object[]{group.getName(), group.getId()};
						sql = updateGroup;
					}
					else{
						params = new Object[]{group.getName()};
						sql = saveGroup;
					}
					List<Object> keys = jdbc.executeUpdateReturningKeys(sql, params);
					if (group.getId() <= 0){
						int key = toIntKey(keys);
						group.setId(key);
					}
					Collection<InventoryObject> servers = group.getMembers();
					jdbc.execute("delete from group_members_v2 where group_id=?", 
							new Object[]{group.getId()});
					for (InventoryObject server : servers){
						Object[] parms = new Object[]{group.getId(), server.getId()};
						jdbc.execute(saveGroupChild, parms );
					}
				}};
			execute(action);
		}
		
		/**
		 * Member rows hold names. Each name goes through Type.getInstance, which runs a separate
		 * action and creates the instance if it is missing.
		 */
		private void populateGroupMembers(Type serverType, JDBCTemplate jdbc, List<NamedGroup> sgs) {
			for (NamedGroup group : sgs){
				Object[] params = new Object[]{group.getId()};
				List<String> names = jdbc.executeQuery( selectGroupChildren, params, new StringMapper() );
				for (String name : names){
					InventoryObject obj = serverType.getInstance(name);
					group.add(obj);
				}
			}
		}
		/**
		 * The PersistenceAction receives this persistence, not the JDBCTemplate, so its calls go
		 * through execute again while the outer action is still running.
		 */
		public <T> T asTransaction(final PersistenceAction<T> action) {
			DatabaseAction<T> da = new DatabaseAction<T>(){
				public T execute(JDBCTemplate jdbc) {
					return action.execute(DbPersistence.this);
				}};
				return execute(da);
		}
		public Rule createRule(Monitor monitorDef) {
			throw new NotImplementedException(monitorDef);
		}
		public RuleCategory ensureRuleCategory(String name) {
			throw new NotImplementedException(name);
		}
		public Collection<RuleCategory> getRuleCategories() {
			throw new NotImplementedException();
		}
		public Collection<Rule> getRules() {
			throw new NotImplementedException();
		}
		public void remove(Rule rule) {
			throw new NotImplementedException(rule);
		}
		public void remove(RuleCategory category) {
			throw new NotImplementedException(category);
		}
		public RuleSchedule scheduleRule(RuleScheduleBuilder scheduleBuilder) {
			throw new NotImplementedException(scheduleBuilder);
		}
		public Collection<RuleSchedule> getRuleSchedules() {
			throw new NotImplementedException();
		}
		public EmailTarget createEmailTarget(String name, String recipients) {
			throw new NotImplementedException(name, recipients);
		}
		public Collection<EmailTarget> getEmailTargets() {
			throw new NotImplementedException();
		}
		public void remove(EmailTarget target) {
			throw new NotImplementedException(target);
		}
		/**
		 * isPreferenceSet treats a null property value as unset.
		 */
		public String getPreference(String key) {
			return rc.dbOps().getServerProperty(key).getPropValue();
		}
		public Map<String, String> getPreferences() {
			throw new NotImplementedException();
		}
		/**
		 * A null value clears the server property instead of storing null.
		 */
		public void setPreference(String key, String value) {
			if (value==null){
				rc.dbOps().clearServerProperty(key);
			}
			else{
				rc.dbOps().setServerProperty(key, value);
			}
		}
		public boolean isPreferenceSet(String key) {
			return getPreference(key) != null;
		}
		public TimeSeriesExpressionGraph createGraph(GraphDesign design) {
			throw new NotImplementedException(design);
		}
		public Collection<TimeSeriesExpressionGraph> getGraphs() {
			throw new NotImplementedException();
		}
		/**
		 * The job gets no JDBCTemplate. Any persistence calls it makes start their own nested
		 * execute.
		 */
		public void asTransaction(final Runnable job) {
			VoidDatabaseAction action = new VoidDatabaseAction(){

				@Override
				public void exec(JDBCTemplate jdbc) {
					job.run();
				}};
			execute(action);
		}
		/**
		 * Registers runMe with the template's onCommit inside a short action. When the callback
		 * fires is left to JDBCTemplate.
		 */
		public void onCommit(final Runnable runMe) {
			VoidDatabaseAction action = new VoidDatabaseAction(){

				@Override
				public void exec(JDBCTemplate jdbc) {
					jdbc.onCommit(runMe);
				}};
			execute(action);
		}
		/**
		 * Builds the parser from the container passed in, not from this object's rc.
		 */
		public AbstractExpressionParser getExpressionParser(ResourceContainer aRc) {
			return new SqlExpressionParser(aRc.str(), aRc.dbOps());
		}
		public RuleAlarm findAlarm(int id) {
			throw new NotImplementedException(id);
		}
		public RuleAlarms getAlarms(AlarmFilter filter) {
			throw new NotImplementedException(filter);
		}
		public void scheduleGraph(GraphScheduleBuilder gsb) {
			throw new NotImplementedException(gsb);
		}
}

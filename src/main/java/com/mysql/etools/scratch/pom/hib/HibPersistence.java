/*
 * Implements the persistence layer on Hibernate, wrapping each operation's session work in a
 * HibernateAction that the shared HibernateExecutor runs as a transaction. Entities created or
 * loaded here get a back-reference to this object, through their constructors or setPersistence,
 * so they can call its package-level saveOrUpdate, delete, refresh and asTransaction helpers. The
 * constructor loads or creates one preference map, which later preference reads and writes go
 * through. Scheduling a rule or graph first looks up an existing schedule for the same pair and
 * refuses to save a second one.
 */
package com.mysql.etools.scratch.pom.hib;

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
import com.mysql.etools.scratch.pom.VariableBinding;
import com.mysql.merlin.exception.NotImplementedException;
import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.monitors.AbstractExpressionParser;
import com.mysql.merlin.server.monitors.dao.Monitor;
import com.mysql.merlin.util.common.CollectionUtils;
import com.mysql.util.Interval;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class HibPersistence implements Persistence, PersistenceExecutor {

	/**
	 * Runs every transaction in this class and is closed by close(); no operation here touches a
	 * session outside it.
	 */
	private final HibernateExecutor executor;
	final HibDcReaderWriter dc;
	/**
	 * Loaded once, in the constructor; getPreference, getPreferences and isPreferenceSet read this
	 * object without opening a transaction.
	 */
	private final HibMap prefs;

	/**
	 * Runs a transaction before returning (initPreferenceMap), so the executor must already be
	 * able to reach the database.
	 */
	public HibPersistence(HibernateExecutor executor, HibDcReaderWriter dc) {
		this.executor = executor;
		this.dc = dc;
		this.prefs = initPreferenceMap();
	}

	/**
	 * Finds the single HibMap named "preferences", or creates and saves one in the same
	 * transaction, so a fresh database gets an empty map on first construction.
	 */
	private HibMap initPreferenceMap() {
		HibernateAction<HibMap> initPrefs = new HibernateAction<HibMap>() {
			@Override
			public HibMap execute(TransactionContext context) {

				Criteria crit = context.session().createCriteria(HibMap.class);

				String preferenceMapName = "preferences";
				SimpleExpression expr = Restrictions.eq("name", preferenceMapName);
				crit.add(expr);

				// Hibernate's uniqueResult returns null when nothing matches and throws if several
				// rows match, so the name is expected to be unique.
				HibMap hibMap = (HibMap) crit.uniqueResult();
				if (hibMap == null) {
					hibMap = new HibMap();
					hibMap.setName(preferenceMapName);
					context.session().save(hibMap);
				}
				
				return hibMap;
			}
		};
		return executor.asTransaction(initPrefs);
	}

	public void close() {
		executor.close();
	}

	@Override
	public User createUser(final String name, final String password, final String role) {
		HibernateAction<User> action = new HibernateAction<User>() {
			@Override
			public User execute(TransactionContext context) {
				HibUser hu = 
					new HibUser(name, role, password, HibPersistence.this);
				
				context.session().saveOrUpdate(hu);
				return hu;
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public User findUser(final int id) {
		HibernateAction<User> action = new HibernateAction<User>() {
			@Override
			public User execute(TransactionContext context) {
				HibUser user = (HibUser) context.session().get(HibUser.class, id);
				if (user != null) {
					user.setPersistence(HibPersistence.this);
				}
				return user;
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public User findUser(final String name) {
		HibernateAction<User> action = new HibernateAction<User>() {
			@Override
			public User execute(TransactionContext context) {
				
				Criteria crit = context.session().createCriteria(HibUser.class);
				SimpleExpression expr = Restrictions.eq("name", name);
				crit.add(expr);
				
				HibUser user = (HibUser) crit.uniqueResult();
				if (user != null) {
					user.setPersistence(HibPersistence.this);
				}
				
				return user;
			}
		};
		return executor.asTransaction(action);
	}
	
	@Override
	public Collection<User> getUsers() {
		HibernateAction<Collection<User>> action = new HibernateAction<Collection<User>>() {
			@Override
			@SuppressWarnings({ "unchecked" })
			public Collection<User> execute(TransactionContext context) {
				List<User> users = context.session().createCriteria(HibUser.class).list();
				for (User u : users) {
					((HibUser) u).setPersistence(HibPersistence.this);
				}
				return users;
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public Collection<NamedGroup> getGroups() {
		HibernateAction<Collection<NamedGroup>> action = new HibernateAction<Collection<NamedGroup>>() {
			@Override
			@SuppressWarnings({ "unchecked" })
			public Collection<NamedGroup> execute(TransactionContext context) {
				return context.session().createCriteria(NamedGroup.class).list();
			}
		};
		return executor.asTransaction(action);
	}
	
	/**
	 * The namespace is created on demand, so asking for a type in an unknown namespace also saves
	 * that namespace; HibNamespace.getType does the type lookup with this object passed in.
	 */
	public HibType getType(final String namespace, final String name) {
		HibernateAction<HibType> action = new HibernateAction<HibType>() {
			@Override
			public HibType execute(TransactionContext context) {

				HibNamespace ns = getNamespace(context.session(), namespace);
				return ns.getType(context.session(), name, HibPersistence.this);
			}
		};
		return executor.asTransaction(action);
	}

	/**
	 * Uses the caller's session, so a namespace saved here is part of the caller's transaction
	 * rather than a separate one.
	 */
	private HibNamespace getNamespace(Session session, String namespace) {
		Criteria crit = session.createCriteria(HibNamespace.class);
		SimpleExpression expr = Restrictions.eq("name", namespace);
		crit.add(expr);
		HibNamespace ns = (HibNamespace) crit.uniqueResult();
		if (ns == null) {
			ns = new HibNamespace(namespace);
			session.save(ns);
		}
		return ns;
	}

	@Override
	public void remove(final User user) {
		delete(user);
	}
	
	@Override
	public void remove(NamedGroup group) {
		delete(group);
	}

	@Override
	public void save(NamedGroup group) {
		saveOrUpdate(group);
	}
	
	/**
	 * Package-level helper used by remove methods; each call deletes in its own transaction.
	 */
	void delete(final Object obj) {
		HibernateAction<Object> action = new HibernateAction<Object>() {
			@Override
			public Object execute(TransactionContext context) {
				context.session().delete(obj);
				return null;
			}
		};
		executor.asTransaction(action);
	}
	
	/**
	 * Each call saves in its own transaction; reached by save(NamedGroup) and by other package
	 * classes.
	 */
	void saveOrUpdate(final Object obj) {
		executor.asTransaction(new HibernateAction<Object>() {
			@Override
			public Object execute(TransactionContext context) {
				context.session().saveOrUpdate(obj);
				return null;
			}
		});
	}
	
	/**
	 * Reloads the object's state from the database in a transaction of its own.
	 */
	void refresh(final Object obj) {
		executor.asTransaction(new HibernateAction<Object>() {
			@Override
			public Object execute(TransactionContext context) {
				context.session().refresh(obj);
				return null;
			}
		});
	}
	
	<T> T asTransaction(HibernateAction<T> action) {
		return executor.asTransaction(action);
	}

	
	// like get by primary key
	HibInventoryObject getInstance(final InventoryObject io) {
		// Looks up the Hibernate row for the id of any InventoryObject, so an object from another
		// source works as long as its id exists here.
		HibernateAction<HibInventoryObject> action = new HibernateAction<HibInventoryObject>() {
			@Override
			public HibInventoryObject execute(TransactionContext context) {
				HibInventoryObject hio =
					(HibInventoryObject) context.session().get(HibInventoryObject.class, io.getId());
				
				// A null means the id has no row in this database; that is reported as an
				// unchecked exception rather than a null return.
				if (hio == null) {
					throw new RuntimeException(
							"the InventoryObject given does not exist in inventory.  " +
							"Did you get it from the same Persistence?");
				}
				
				hio.setPersistence(HibPersistence.this);
				return hio;
			}
		};
		return asTransaction(action);
	}
	
	/**
	 * Lets code outside the package run in a transaction; the action receives this Persistence,
	 * not the Hibernate context, and reaches the database through its methods.
	 */
	public <T> T asTransaction(final PersistenceAction<T> action) {
		HibernateAction<T> ha = new HibernateAction<T>() {
			@Override
			public T execute(TransactionContext context) {
				return action.execute(HibPersistence.this);
			}
		};
		return asTransaction(ha);
	}

	@Override
	public Rule createRule(final Monitor monitorDef) {
		HibernateAction<HibRule> action = new HibernateAction<HibRule>() {
			@Override
			public HibRule execute(TransactionContext context) {
				HibRule hr = new HibRule(monitorDef, HibPersistence.this);
				context.session().saveOrUpdate(hr);
				return hr;
			}
		};
		return executor.asTransaction(action);
	}

	/**
	 * Matches names ignoring case, so asking for "Memory" returns an existing "memory" category
	 * instead of creating a second one; only when nothing matches is a new category saved.
	 */
	public HibRuleCategory ensureRuleCategory(final String name) {
		HibernateAction<HibRuleCategory> action = new HibernateAction<HibRuleCategory>() {
			@Override
			public HibRuleCategory execute(TransactionContext context) {

				// getRuleCategories runs its own executor.asTransaction call from inside this
				// action.
				for (RuleCategory rc : getRuleCategories()) {
					if (rc.getName().equalsIgnoreCase(name)) {
						return (HibRuleCategory) rc;
					}
				}

				HibRuleCategory rc = 
					new HibRuleCategory(name, HibPersistence.this);
				
				context.session().save(rc);
				
				return rc;
			}
		};
		return executor.asTransaction(action);
	}
	
	@Override
	public Collection<RuleCategory> getRuleCategories() {
		HibernateAction<Collection<RuleCategory>> action = 
			new HibernateAction<Collection<RuleCategory>>() {
			@Override
			@SuppressWarnings("unchecked")
			public Collection<RuleCategory> execute(TransactionContext context) {
				List<RuleCategory> categories =
					context.session().createCriteria(HibRuleCategory.class).list();
				
				for (RuleCategory hrc : categories) {
					((HibRuleCategory)hrc).setPersistence(HibPersistence.this);
				}
				return categories;
			}
		};
		return executor.asTransaction(action);
	}
	
	@Override
	public Collection<Rule> getRules() {
		HibernateAction<Collection<Rule>> action = new HibernateAction<Collection<Rule>>() {
			@Override
			@SuppressWarnings("unchecked")
			public Collection<Rule> execute(TransactionContext context) {
				List<Rule> list =
					context.session().createCriteria(HibRule.class).list();
				for (Rule hrc : list) {
					((HibRule)hrc).setPersistence(HibPersistence.this);
				}
				return list;
			}
		};
		return executor.asTransaction(action);
	}	

	@Override
	public void remove(Rule rule) {
		throw new NotImplementedException(rule);
	}

	@Override
	public void remove(RuleCategory ruleCategory) {
		delete(ruleCategory);
	}
	
	@Override
	public RuleSchedule scheduleRule(RuleScheduleBuilder builder) {

		final Rule rule = builder.getRule();
		final InventoryObject instance = builder.getInstance();
		final Interval freq = builder.getInterval();
		final boolean snmp = builder.isSnmpEnabled();
		final EmailTarget[] targets = builder.getTargets();
		
		HibRuleSchedule hrs = findRuleSchedule(builder);
		if (hrs != null) {
			throw new RuntimeException("schedule exists");
		}
		
		// Variable bindings are built only after the duplicate check passes, and outside the
		// saving transaction.
		final Collection<VariableBinding> dcs = builder.bindCollections();
		
		hrs = executor.asTransaction(new HibernateAction<HibRuleSchedule>() {
			@Override
			public HibRuleSchedule execute(TransactionContext context) {
				HibRuleSchedule rs = new HibRuleSchedule(
						rule,
						instance,
						freq,
						dcs, 
						snmp,
						targets,
						HibPersistence.this);
				context.session().save(rs);
				rs.alarmClosed();
				return rs;
			}
		});
		return hrs;
	}

	/**
	 * Matches on both rule and instance; returns null when there is no schedule, and uniqueResult
	 * throws if the pair has more than one.
	 */
	public HibRuleSchedule findRuleSchedule(final RuleScheduleBuilder sb) {
		HibernateAction<HibRuleSchedule> action = new HibernateAction<HibRuleSchedule>() {
			@Override
			public HibRuleSchedule execute(TransactionContext context) {
				Rule rule = sb.getRule();
				InventoryObject instance = sb.getInstance();
				Query query = context.session().createQuery(
						"from HibRuleSchedule where rule=:r and instance=:i");
				query.setParameter("r", rule);
				query.setParameter("i", instance);
				HibRuleSchedule hrs = (HibRuleSchedule) query.uniqueResult();
				if (hrs != null) {
					hrs.setPersistence(HibPersistence.this);
				}
				return hrs;
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public Collection<RuleSchedule> getRuleSchedules() {
		HibernateAction<Collection<HibRuleSchedule>> action = new HibernateAction<Collection<HibRuleSchedule>>() {
			@Override
			@SuppressWarnings({ "unchecked" })
			public Collection<HibRuleSchedule> execute(TransactionContext context) {
				return context.session().createCriteria(HibRuleSchedule.class).list();
			}
		};
		Collection<HibRuleSchedule> rs = executor.asTransaction(action);
		for (HibRuleSchedule schedule : rs) {
			schedule.setPersistence(this);
		}
		return CollectionUtils.unmodifiableSuperCollection(RuleSchedule.class, rs);
	}

	@Override
	public RuleAlarm findAlarm(final int id) {
		HibernateAction<HibAlarm> action = new HibernateAction<HibAlarm>() {
			@Override
			public HibAlarm execute(TransactionContext context) {
				return (HibAlarm) context.session().get(HibAlarm.class, id);
			}
		};
		return executor.asTransaction(action);
	}

	/**
	 * Turns the filter into HQL with named parameters. With a page size, count is the total of all
	 * matches, not just this page: 45 matches, page size 20, page 3 gives count 45 and a list of 5
	 * alarms. Without a page size, count is the size of the full list.
	 */
	private RuleAlarms getAlarms(AlarmFilter filter, TransactionContext context) {
		HqlAlarmFilter hqlaf = new HqlAlarmFilter(filter);
		Map<String, Object> params = hqlaf.getParams();

		String hql = hqlaf.toHql();
		Query query = context.session().createQuery(hql);

		query = query.setProperties(params);

		// -1 marks that no count query ran, so the list size is used below.
		long count = -1;

		if (filter.getPageSize() != null) {
			count = getAvailableAlarms(context, params, hql);
			query = setLimitAndOffset(filter, query);
		}

		List<RuleAlarm> alarms = query.list();

		// Each alarm's schedule is wired to this object so callers can act on it.
		for (RuleAlarm alarm : alarms) {
			((HibAlarm)alarm).getSchedule().setPersistence(this);
		}

		if (count == -1) {
			count = alarms.size();
		}

		return new RuleAlarms(count, alarms);
	}

	/**
	 * Pages are numbered from 1: page 3 with page size 20 gives offset 40, so rows 41 to 60 are
	 * returned. With no page set, the limit alone applies and the first page results.
	 */
	private Query setLimitAndOffset(AlarmFilter filter, Query query) {
		int limit = filter.getPageSize().intValue();
		query = query.setMaxResults(limit);
		if (filter.getPage() != null) {
			int page = filter.getPage().intValue();
			int offset = (page - 1) * limit;
			query = query.setFirstResult(offset);
		}
		return query;
	}

	/**
	 * Prefixes "select count(*) " to the filter's HQL, which therefore has to be a bare from
	 * clause; the same parameters are bound so the count covers exactly the rows the list query
	 * would match.
	 */
	private long getAvailableAlarms(TransactionContext context, Map<String, Object> params, String hql) {
		Query countQuery = context.session().createQuery("select count(*) " + hql);
		countQuery = countQuery.setProperties(params);
		Number nc = (Number) countQuery.uniqueResult();
		return nc.longValue();
	}

	@Override
	public RuleAlarms getAlarms(final AlarmFilter filter) {
		HibernateAction<RuleAlarms> action = new HibernateAction<RuleAlarms>() {
			@Override
			public RuleAlarms execute(TransactionContext context) {
				return getAlarms(filter, context);
			}
		};
		return executor.asTransaction(action);
	}
	
	@Override
	public EmailTarget createEmailTarget(final String name, final String recv) {
		HibernateAction<EmailTarget> action = new HibernateAction<EmailTarget>() {
			
			@Override
			public EmailTarget execute(TransactionContext context) {
				HibEmailTarget het = new HibEmailTarget(name, recv, HibPersistence.this);
				context.session().saveOrUpdate(het);
				return het;
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public Collection<EmailTarget> getEmailTargets() {
		HibernateAction<Collection<HibEmailTarget>> action = new HibernateAction<Collection<HibEmailTarget>>() {
			@Override
			@SuppressWarnings("unchecked")
			public Collection<HibEmailTarget> execute(TransactionContext context) {
				List<HibEmailTarget> list =
					context.session().createCriteria(HibEmailTarget.class).list();
				for (HibEmailTarget het : list) {
					het.setPersistence(HibPersistence.this);
				}
				return list;
			}
		};
		Collection<HibEmailTarget> coll = executor.asTransaction(action);
		return CollectionUtils.unmodifiableSuperCollection(
				EmailTarget.class, coll);
	}

	@Override
	public void remove(EmailTarget target) {
		delete(target);
	}

	@Override
	public String getPreference(String key) {
		return prefs.getPreference(key);
	}

	@Override
	public Map<String, String> getPreferences() {
		return prefs.getPreferences();
	}

	@Override
	public void setPreference(final String key, final String value) {
		HibernateAction<Object> action = new HibernateAction<Object>() {
			@Override
			public Object execute(TransactionContext context) {
				prefs.setPreference(key, value);
				context.session().saveOrUpdate(prefs);
				return null;
			}
		};
		executor.asTransaction(action);
	}

	@Override
	public boolean isPreferenceSet(String key) {
		return prefs.isPreferenceSet(key);
	}

	@Override
	public TimeSeriesExpressionGraph createGraph(final GraphDesign design) {
		HibernateAction<TimeSeriesExpressionGraph> action = 
				new HibernateAction<TimeSeriesExpressionGraph>() {
			@Override
			public TimeSeriesExpressionGraph execute(TransactionContext context) {
				HibGraph hg = new HibGraph(design, HibPersistence.this);
				context.session().save(hg);
				return hg;
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public Collection<TimeSeriesExpressionGraph> getGraphs() {
		HibernateAction<Collection<HibGraph>> action = new HibernateAction<Collection<HibGraph>>() {
			@Override
			@SuppressWarnings("unchecked")
			public Collection<HibGraph> execute(TransactionContext context) {
				List<HibGraph> list =
					context.session().createCriteria(HibGraph.class).list();
				for (HibGraph hg : list) {
					hg.setPersistence(HibPersistence.this);
				}
				return list;
			}
		};
		Collection<HibGraph> coll = executor.asTransaction(action);
		return CollectionUtils.unmodifiableSuperCollection(
				TimeSeriesExpressionGraph.class, coll);
	}

	@Override
	public void scheduleGraph(final GraphScheduleBuilder gsb) {
		ServerGraph sg = findServerGraph(gsb.getGraph(), gsb.getInstance());
		if (sg != null) {
			throw new RuntimeException("schedule exists");
		}
		
		final Collection<VariableBinding> dcs = gsb.bindCollections();
		
		HibernateAction<ServerGraph> action = new HibernateAction<ServerGraph>() {
			@Override
			public ServerGraph execute(TransactionContext context) {
				ServerGraph newSg = new ServerGraph(
						gsb.getGraph(), gsb.getInstance(), dcs);
				context.session().save(newSg);
				return newSg;
			}
		};
		executor.asTransaction(action);
	}
	
	/**
	 * Returns null when the graph has no schedule on the instance; uniqueResult throws when there
	 * is more than one.
	 */
	ServerGraph findServerGraph(final TimeSeriesExpressionGraph g, final InventoryObject obj) {
		HibernateAction<ServerGraph> action = new HibernateAction<ServerGraph>() {
			@Override
			public ServerGraph execute(TransactionContext context) {
				Query query = context.session().createQuery(
						"from ServerGraph where graph=:g and instance=:i");
				query.setParameter("g", g);
				query.setParameter("i", obj);
				return (ServerGraph) query.uniqueResult();
			}
		};
		return executor.asTransaction(action);
	}

	@Override
	public void asTransaction(Runnable job) {
		executor.asTransaction(job);
	}

	@Override
	public void onCommit(final Runnable runMe) {
		HibernateAction<Object> action =
			new HibernateAction<Object>() {
			@Override
			public Object execute(TransactionContext context) {
				context.onCommit(runMe);
				return null;
			}
		};
		executor.asTransaction(action);
	}

	@Override
	public AbstractExpressionParser getExpressionParser(ResourceContainer rc) {
		return new HibSqlExpressionParser(executor, rc.str());
	}
}

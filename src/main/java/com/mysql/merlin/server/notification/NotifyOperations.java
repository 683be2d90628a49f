/*
 * Stores and reads e-mail notification targets, rows of name and recipient list in target_email
 * keyed by a generated integer id. Each public operation wraps its SQL in an anonymous
 * DatabaseAction or VoidDatabaseAction and passes it to the inherited execute, which supplies the
 * JDBCTemplate. Lookups share one row mapper, and getTargetChecked turns a null lookup into a
 * NotificationException.
 */
package com.mysql.merlin.server.notification;

import com.mysql.merlin.server.ResourceContainer;
import com.mysql.merlin.server.db.GeneralOperations;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.jdbctemplate.DatabaseAction;
import com.mysql.util.jdbctemplate.JDBCTemplate;
import com.mysql.util.jdbctemplate.RowToObjectMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class NotifyOperations extends GeneralOperations {
  public static final String TABLE_NAME = "target_email";

  public NotifyOperations(ResourceContainer rc) {
    super(rc);
  }

  /**
   * Returns an EmailTarget built from the arguments plus the generated key, not a row re-read from
   * the table.
   */
  public EmailTarget createTarget(final String targetName,
      final String recipients) {
    return this.execute(new DatabaseAction<EmailTarget>() {
      public EmailTarget execute(JDBCTemplate jdbc) {
        // The first column is given NULL so the database assigns it; toIntKey converts the key
        // reported by executeUpdateReturningKeys.
        String sql = "INSERT INTO " + TABLE_NAME + " VALUES (NULL,?,?)";
        String[] params = { targetName, recipients };
        int key = toIntKey(jdbc.executeUpdateReturningKeys(sql, params));
        return new EmailTarget(key, targetName, recipients);
      }
    });
  }

  public void updateTarget(final String targetName, final String recipients) {
    this.execute(new VoidDatabaseAction() {
      public void exec(JDBCTemplate jdbc) {
        String sql = "UPDATE " + TABLE_NAME +
            " SET recipients = ? WHERE name = ?";
        // Order matches the placeholders: recipients for SET, then name for WHERE. The
        // affected-row count is discarded, so an unknown name is not treated as an error here.
        String[] params = { recipients, targetName };
        jdbc.executeUpdate(sql, params);
      }
    });
  }

  public void deleteTarget(final String targetName) {
    this.execute(new VoidDatabaseAction() {
      public void exec(JDBCTemplate jdbc) {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE name = ?";
        String[] params = { targetName };
        jdbc.executeUpdate(sql, params);
      }
    });
  }

  public EmailTarget[] listTargets() {
    return this.execute(new DatabaseAction<EmailTarget[]>() {
      public EmailTarget[] execute(JDBCTemplate jdbc) {
        return getTargets(jdbc);
      }
    });
  }


  /**
   * Reads columns by position (1 id, 2 name, 3 recipients), so every SELECT * here depends on the
   * table keeping that column order.
   */
  private final RowToObjectMapper<EmailTarget> mapper =
      new RowToObjectMapper<EmailTarget>() {
        public EmailTarget rowToObject(ResultSet rs) throws SQLException {
          return new EmailTarget(rs.getInt(1), rs.getString(2), rs.getString(3));
        }
      };

  private EmailTarget[] getTargets(JDBCTemplate jdbc) {
    String sql = "SELECT * FROM " + TABLE_NAME;
    List<EmailTarget> list = jdbc.executeQuery(sql, mapper);
    return list.toArray(new EmailTarget[0]);
  }

  public EmailTarget getTarget(final String targetName) {
    return this.execute(new DatabaseAction<EmailTarget>() {
      public EmailTarget execute(JDBCTemplate jdbc) {
        return getTarget(jdbc, targetName);
      }
    });
  }

  public EmailTarget getTarget(final int targetId) {
    return this.execute(new DatabaseAction<EmailTarget>() {
      public EmailTarget execute(JDBCTemplate jdbc) {
        return getTarget(jdbc, targetId);
      }
    });
  }

  /**
   * The parameter type picks between the name and id lookups.
   */
  private EmailTarget getTarget(JDBCTemplate jdbc, String targetName) {
    String sql = "SELECT * FROM " + TABLE_NAME + " WHERE name = ?";
    String[] params = { targetName };
    return jdbc.getSingleObject(sql, params, mapper);
  }

  private EmailTarget getTarget(JDBCTemplate jdbc, int targetId) {
    String sql = "SELECT * FROM " + TABLE_NAME + " WHERE target_id = ?";
    Object[] params = { targetId };
    return jdbc.getSingleObject(sql, params, mapper);
  }

  /**
   * A null from getTarget becomes a NotificationException with the localized TargetDoesNotExist
   * message naming the target.
   */
  public EmailTarget getTargetChecked(String name) {
    EmailTarget target = getTarget(name);
    if (target == null) {
      throw new NotificationException(nls().getString("TargetDoesNotExist",
          name));
    }
    return target;
  }
}

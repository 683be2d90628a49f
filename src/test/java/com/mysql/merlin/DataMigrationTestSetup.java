/*
 * Prepares database test data through a supplied ActionExecutor. loadFile resolves a name against
 * the test directory, reads the file, splits the dump into SQL commands and runs them all in one
 * action. cleanDatabase empties the configured test database.
 */
package com.mysql.merlin;

import com.mysql.merlin.server.Schema;
import com.mysql.merlin.server.db.ExecuteAllAction;
import com.mysql.merlin.server.db.VoidDatabaseAction;
import com.mysql.util.Files;
import com.mysql.util.jdbctemplate.ActionExecutor;
import com.mysql.util.jdbctemplate.JDBCTemplate;

import java.io.File;

public class DataMigrationTestSetup {
    private ActionExecutor actionExecutor;

    public DataMigrationTestSetup(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public void loadFile(String sqlFileName) {
        loadFile(new File(TestUtil.merlinTestDir(), sqlFileName));
    }

    public void loadFile(File testData) {
        String asString = Files.asString(testData);
        String[] commands = Schema.splitSqlDumpFileIntoCommands(asString);

        actionExecutor.execute(new ExecuteAllAction(commands));
    }

    public void cleanDatabase() {
        actionExecutor.execute(new VoidDatabaseAction() {
            @Override
            public void exec(JDBCTemplate jdbc) {
                String dbNameString = TestUtil.testSettings().getDatabase();
                // Dropping and then recreating leaves an empty database with the same name; the
                // USE makes it the connection's current database again after the drop.
                jdbc.execute("DROP DATABASE " + dbNameString);
                jdbc.execute("CREATE DATABASE " + dbNameString);
                jdbc.execute("USE " + dbNameString);
            }
        });
    }

}

/*
 * Converts a legacy XML config into a Properties file. The XML is bound onto a LegacyCfg holder,
 * and its six fields are copied to fixed property keys along with use_connector_mxj=false. The
 * properties are stored to the new file before the legacy file is deleted.
 */
package com.mysql.merlin.server;

import com.mysql.util.Files;
import com.mysql.util.SerializedXML;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;

/**
 * merlin.xml to merlin.properties  config migration
 * 
 * Reads the legacy data structure (LegacyCfg) from merlin.xml, stores the
 * connection settings and key as java.util.Properties and deletes the
 * legacy file.
 */
public class MerlinXMLMigration {

   private File legacyCfg, newCfg;
   
   static class LegacyCfg implements Serializable { 
      private static final long serialVersionUID = 1L;
      /**
       * Filled by SerializedXML.initXML. Properties.setProperty throws NullPointerException on a
       * null value, so any field left null stops the migration before anything is written.
       */
      public String db, server, port, key, user, pass;
   }
   
   public MerlinXMLMigration(File legacyCfg, File newCfg) {
      this.legacyCfg = legacyCfg;
      this.newCfg = newCfg;
   }
   
   public void migratetoConfigProperties() {
      String oldXML = Files.asString(legacyCfg);
      LegacyCfg cfg = new LegacyCfg();
      SerializedXML.initXML(cfg, oldXML);
      Properties props = new Properties();
      props.setProperty("mysql.server", cfg.server);
      props.setProperty("mysql.db", cfg.db);
      props.setProperty("mysql.port", cfg.port);
      props.setProperty("mysql.user", cfg.user);
      props.setProperty("mysql.pass", cfg.pass);
      props.setProperty("key", cfg.key);
      props.setProperty("use_connector_mxj", Boolean.FALSE.toString());
      // The legacy file is deleted only after store succeeds; an IOException is rethrown unchecked
      // and leaves the legacy file in place.
      try {
         FileOutputStream fos = new FileOutputStream(newCfg);
         try {
            props.store(fos, "Migrated from " + legacyCfg);
         } finally {
            fos.close();
         }
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      legacyCfg.delete();
   }
   
}

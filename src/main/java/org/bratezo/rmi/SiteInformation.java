package org.bratezo.rmi;

public interface SiteInformation {
     /**
      * Interface fields are implicitly public static final.
      */
     final int DEFAULT_FTP_SERVER_PORT = 1200;
     final int DEFAULT_BATCH_SERVER_PORT = 1201;
     /**
      * Loopback address, so clients reach only a server on the same machine.
      */
     final String DEFAULT_RMI_SERVER_NAME = "127.0.0.1";
     final int DEFAULT_RMI_SERVER_PORT = 1199;
    // The database behind the servers: PostgreSQL on this machine, unless the JVM is started with
    // -Drmi.database.url=..., -Drmi.database.user=... and -Drmi.database.password=...
    final String DEFAULT_DATABASE_URL = System.getProperty("rmi.database.url", "jdbc:postgresql://127.0.0.1:5432/labmaster");
    /**
     * Unlike the URL, user and password, the driver class cannot be overridden by a system
     * property.
     */
    final String DEFAULT_DATABASE_DRIVER = "org.postgresql.Driver";
    final String DEFAULT_DATABASE_USER = System.getProperty("rmi.database.user", "labuser");
    final String DEFAULT_DATABASE_PASSWORD = System.getProperty("rmi.database.password", "labpass");
}

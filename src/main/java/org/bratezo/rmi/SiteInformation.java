package org.bratezo.rmi;

public interface SiteInformation {
     final int DEFAULT_FTP_SERVER_PORT = 1200;
     final int DEFAULT_BATCH_SERVER_PORT = 1201;
     final String DEFAULT_RMI_SERVER_NAME = "db-server.example";
     final int DEFAULT_RMI_SERVER_PORT = 1199;
    final String DEFAULT_DATABASE_URL = "jdbc:oracle:thin:@db-server.example:1521:PROD";
    final String DEFAULT_DATABASE_DRIVER = "oracle.jdbc.driver.OracleDriver";
    final String DEFAULT_DATABASE_USER = "db_user";
    final String DEFAULT_DATABASE_PASSWORD = "CHANGE_ME";
}

-- MariaDB schema of the billing library: every table the SQL maps in maps/ use.
-- Load it into an empty database (see README.md).

CREATE TABLE billing_user_group (
  group_id      VARCHAR(50)  NOT NULL,
  group_name    VARCHAR(100),
  payment_type  CHAR(2)      NOT NULL,
  use_yn        CHAR(1)      NOT NULL DEFAULT 'Y',
  reg_date      DATETIME(3)  NOT NULL,
  reg_user      VARCHAR(50),
  update_date   DATETIME(3),
  update_user   VARCHAR(50),
  PRIMARY KEY (group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE billing_user (
  user_key      VARCHAR(50)  NOT NULL,
  group_id      VARCHAR(50)  NOT NULL,
  client_id     VARCHAR(50),
  use_yn        CHAR(1)      NOT NULL DEFAULT 'Y',
  reg_date      DATETIME(3)  NOT NULL,
  reg_user      VARCHAR(50),
  update_date   DATETIME(3),
  update_user   VARCHAR(50),
  PRIMARY KEY (user_key),
  CONSTRAINT fk_billing_user_group FOREIGN KEY (group_id) REFERENCES billing_user_group (group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

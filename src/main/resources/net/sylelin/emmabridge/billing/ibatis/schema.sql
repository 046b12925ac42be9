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

CREATE TABLE billing_log (
  billing_log_seq   BIGINT       NOT NULL AUTO_INCREMENT,
  user_key          VARCHAR(50)  NOT NULL,
  billing_log_type  CHAR(2)      NOT NULL,
  content_type      CHAR(2),
  content_code      VARCHAR(50),
  tran_key          VARCHAR(100),
  extra_tran_key    VARCHAR(100),
  all_req_count     INT,
  all_amount        DOUBLE,
  reg_date          DATETIME(3)  NOT NULL,
  reg_user          VARCHAR(50),
  update_date       DATETIME(3),
  update_user       VARCHAR(50),
  PRIMARY KEY (billing_log_seq),
  KEY ix_billing_log_tran_key (tran_key),
  KEY ix_billing_log_user_key (user_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- One row per coupon (or postbill plan, user_coupon_key 0) that a billing log moved.
CREATE TABLE billing_log_user_coupon (
  seq               BIGINT       NOT NULL AUTO_INCREMENT,
  billing_log_seq   BIGINT       NOT NULL,
  user_coupon_key   BIGINT       NOT NULL,
  payment_type      CHAR(2),
  coupon_type       CHAR(2),
  price_type        CHAR(2),
  req_count         DOUBLE,
  amount            DOUBLE       NOT NULL,
  after_amount      DOUBLE,
  PRIMARY KEY (seq),
  KEY ix_billing_log_user_coupon_log (billing_log_seq)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE postbill_group_info (
  group_id          VARCHAR(50)  NOT NULL,
  service_type      CHAR(2)      NOT NULL,
  price_type        CHAR(2),
  reset_yn          CHAR(1),
  date_type         CHAR(2),
  reset_date        INT,
  reset_amount      BIGINT,
  exceed_block_yn   CHAR(1),
  exceed_alarm_yn   CHAR(1),
  reg_date          DATETIME(3)  NOT NULL,
  reg_user          VARCHAR(50),
  update_date       DATETIME(3),
  update_user       VARCHAR(50),
  PRIMARY KEY (group_id, service_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE postbill_group_price (
  price_seq         INT          NOT NULL AUTO_INCREMENT,
  group_id          VARCHAR(50)  NOT NULL,
  service_type      CHAR(2)      NOT NULL,
  price_type        CHAR(2),
  price             INT,
  use_yn            CHAR(1),
  reg_date          DATETIME(3)  NOT NULL,
  reg_user          VARCHAR(50),
  update_date       DATETIME(3),
  update_user       VARCHAR(50),
  PRIMARY KEY (price_seq),
  UNIQUE KEY ux_postbill_group_price (group_id, service_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- use_amount is what the user used this period; reset_amount is the limit.
CREATE TABLE postbill_client_info (
  user_key          VARCHAR(50)  NOT NULL,
  service_type      CHAR(2)      NOT NULL,
  price_type        CHAR(2),
  reset_yn          CHAR(1),
  date_type         CHAR(2),
  reset_date        INT,
  reset_amount      BIGINT,
  exceed_block_yn   CHAR(1),
  exceed_alarm_yn   CHAR(1),
  use_amount        BIGINT       NOT NULL DEFAULT 0,
  last_reset_date   DATETIME(3),
  reg_date          DATETIME(3)  NOT NULL,
  reg_user          VARCHAR(50),
  update_date       DATETIME(3),
  update_user       VARCHAR(50),
  PRIMARY KEY (user_key, service_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE postbill_client_price (
  price_seq         INT          NOT NULL AUTO_INCREMENT,
  user_key          VARCHAR(50)  NOT NULL,
  service_type      CHAR(2)      NOT NULL,
  price_type        CHAR(2),
  price             INT,
  use_yn            CHAR(1),
  reg_date          DATETIME(3)  NOT NULL,
  reg_user          VARCHAR(50),
  update_date       DATETIME(3),
  update_user       VARCHAR(50),
  PRIMARY KEY (price_seq),
  UNIQUE KEY ux_postbill_client_price (user_key, service_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Coupon plans: a payment system is made of coupon templates with prices per service type.
CREATE TABLE payment_system (
  ps_key             INT          NOT NULL AUTO_INCREMENT,
  ps_name            VARCHAR(100),
  ps_price           BIGINT,
  ps_instance_price  DOUBLE,
  ps_type            VARCHAR(10),
  ps_description     VARCHAR(255),
  reissue_yn         CHAR(1)      NOT NULL DEFAULT 'N',
  date_type          CHAR(2),
  issue_date         INT,
  user_view_yn       CHAR(1),
  use_confirm_yn     CHAR(1),
  ps_use_scope       CHAR(2),
  group_id           VARCHAR(50),
  use_yn             CHAR(1),
  reg_date           DATETIME(3)  NOT NULL,
  reg_user           VARCHAR(50),
  update_date        DATETIME(3),
  update_user        VARCHAR(50),
  PRIMARY KEY (ps_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE coupon_template (
  coupon_template_key    INT          NOT NULL AUTO_INCREMENT,
  ps_key                 INT          NOT NULL,
  coupon_name            VARCHAR(100),
  coupon_description     VARCHAR(255),
  coupon_type            CHAR(2)      NOT NULL,
  unlimited_yn           CHAR(1)      NOT NULL DEFAULT 'N',
  use_amount             DOUBLE       NOT NULL,
  price_type             CHAR(2)      NOT NULL,
  use_term_type          CHAR(2),
  use_term               INT,
  priority_order_use     INT,
  priority_order_refund  INT,
  use_yn                 CHAR(1),
  reg_date               DATETIME(3)  NOT NULL,
  reg_user               VARCHAR(50),
  update_date            DATETIME(3),
  update_user            VARCHAR(50),
  PRIMARY KEY (coupon_template_key),
  KEY ix_coupon_template_ps (ps_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE coupon_template_price (
  price_seq              INT          NOT NULL AUTO_INCREMENT,
  coupon_template_key    INT          NOT NULL,
  service_type           CHAR(2)      NOT NULL,
  price_type             CHAR(2),
  price                  DOUBLE,
  use_yn                 CHAR(1),
  reg_date               DATETIME(3)  NOT NULL,
  reg_user               VARCHAR(50),
  update_date            DATETIME(3),
  update_user            VARCHAR(50),
  PRIMARY KEY (price_seq),
  UNIQUE KEY ux_coupon_template_price (coupon_template_key, service_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pg_payment_log (
  payment_key        INT          NOT NULL AUTO_INCREMENT,
  order_num          VARCHAR(100),
  auth_num           VARCHAR(100),
  pg_payment_type    CHAR(2),
  amount             INT,
  reg_date           DATETIME(3)  NOT NULL,
  PRIMARY KEY (payment_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- use_amount is what was spent from the coupon; max_amount is its ceiling.
CREATE TABLE user_coupon (
  user_coupon_key        BIGINT       NOT NULL AUTO_INCREMENT,
  user_key               VARCHAR(50)  NOT NULL,
  ps_key                 INT,
  coupon_template_key    INT,
  coupon_name            VARCHAR(100),
  coupon_description     VARCHAR(255),
  coupon_type            CHAR(2)      NOT NULL,
  unlimited_yn           CHAR(1)      NOT NULL DEFAULT 'N',
  price_type             CHAR(2)      NOT NULL,
  use_amount             DOUBLE       NOT NULL DEFAULT 0,
  max_amount             DOUBLE       NOT NULL,
  priority_order_use     INT,
  priority_order_refund  INT,
  use_confirm_yn         CHAR(1),
  use_start_date         DATETIME(3),
  use_end_date           DATETIME(3),
  payment_key            INT,
  reissue_coupon_yn      CHAR(1),
  use_yn                 CHAR(1),
  reg_date               DATETIME(3)  NOT NULL,
  reg_user               VARCHAR(50),
  update_date            DATETIME(3),
  update_user            VARCHAR(50),
  PRIMARY KEY (user_coupon_key),
  KEY ix_user_coupon_user (user_key),
  KEY ix_user_coupon_reissue (reissue_coupon_yn)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE user_coupon_price (
  price_seq          INT          NOT NULL AUTO_INCREMENT,
  user_coupon_key    BIGINT       NOT NULL,
  service_type       CHAR(2)      NOT NULL,
  price_type         CHAR(2),
  price              DOUBLE,
  use_yn             CHAR(1),
  reg_date           DATETIME(3)  NOT NULL,
  reg_user           VARCHAR(50),
  PRIMARY KEY (price_seq),
  UNIQUE KEY ux_user_coupon_price (user_coupon_key, service_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A user's coupon reissue schedule: date_type 01 monthly on day issue_date, 02 daily at hour issue_date.
CREATE TABLE user_reissue_info (
  user_reissue_seq   INT          NOT NULL AUTO_INCREMENT,
  user_key           VARCHAR(50)  NOT NULL,
  ps_key             INT          NOT NULL,
  date_type          CHAR(2),
  issue_date         INT,
  last_issue_date    DATETIME(3),
  use_confirm_yn     CHAR(1),
  use_yn             CHAR(1),
  reg_date           DATETIME(3)  NOT NULL,
  reg_user           VARCHAR(50),
  update_date        DATETIME(3),
  update_user        VARCHAR(50),
  PRIMARY KEY (user_reissue_seq),
  KEY ix_user_reissue_info_user (user_key)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

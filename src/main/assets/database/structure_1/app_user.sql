CREATE TABLE app_user (id INTEGER PRIMARY KEY, full_name TEXT, user_name TEXT, password TEXT, has_login INTEGER)

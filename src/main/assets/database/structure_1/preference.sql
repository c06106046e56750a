CREATE TABLE preference (id INTEGER PRIMARY KEY, name TEXT, value TEXT)

CREATE TABLE location (id INTEGER PRIMARY KEY, department_id INTEGER, name TEXT)

CREATE TABLE reinigung_result_task (id INTEGER PRIMARY KEY, reinigung_result_id INTEGER, reinigung_task_link_id INTEGER, result INTEGER, name TEXT, sort INTEGER)

CREATE TABLE department (id INTEGER PRIMARY KEY, name TEXT, farbe TEXT, bild TEXT, content_type TEXT)

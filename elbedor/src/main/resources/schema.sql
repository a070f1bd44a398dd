-- Content repository: objects, with contentid <obj_type>.<obj_id> and the obj_id of their mother folder,
-- and their attributes as name/value rows; a link holds the linked object's contentid instead of a value.
CREATE TABLE IF NOT EXISTS cr_object (
	contentid VARCHAR(32) PRIMARY KEY,
	obj_type INT NOT NULL,
	obj_id INT NOT NULL,
	mother_id INT
);
CREATE TABLE IF NOT EXISTS cr_attribute (
	contentid VARCHAR(32) NOT NULL REFERENCES cr_object (contentid),
	name VARCHAR(64) NOT NULL,
	text_value VARCHAR(4000),
	link VARCHAR(32),
	PRIMARY KEY (contentid, name)
);

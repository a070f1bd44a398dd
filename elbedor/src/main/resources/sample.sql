-- Sample repository, loaded once into an empty database: folders (10002) and pages (10007).
-- Group 1 is the anonymous group, group 5 the one of the portal role pluto (permissionchecker.properties).
INSERT INTO cr_object SELECT * FROM (VALUES
	('10002.1', 10002, 1, NULL), ('10002.2', 10002, 2, 1), ('10002.3', 10002, 3, 1), ('10002.4', 10002, 4, 1),
	('10002.5', 10002, 5, 1), ('10002.6', 10002, 6, 2),
	('10007.1', 10007, 1, 1), ('10007.2', 10007, 2, 2), ('10007.3', 10007, 3, 3), ('10007.4', 10007, 4, 4),
	('10007.5', 10007, 5, 5), ('10007.6', 10007, 6, 6), ('10007.7', 10007, 7, 1), ('10007.8', 10007, 8, 1)
) WHERE NOT EXISTS (SELECT 1 FROM cr_object);
INSERT INTO cr_attribute SELECT * FROM (VALUES
	('10002.1', 'name', 'Home', NULL), ('10002.1', 'page', NULL, '10007.1'), ('10002.1', 'permgroups_view', '[1]', NULL),
	('10002.2', 'name', 'Products', NULL), ('10002.2', 'sortorder', '2', NULL), ('10002.2', 'page', NULL, '10007.2'),
	('10002.2', 'permgroups_view', '[1]', NULL),
	('10002.3', 'name', 'About', NULL), ('10002.3', 'sortorder', '1', NULL), ('10002.3', 'page', NULL, '10007.3'),
	('10002.3', 'permgroups_view', '[1]', NULL),
	('10002.4', 'name', 'Archive', NULL), ('10002.4', 'sortorder', '3', NULL), ('10002.4', 'navhidden', '1', NULL),
	('10002.4', 'page', NULL, '10007.4'), ('10002.4', 'permgroups_view', '[1]', NULL),
	('10002.5', 'name', 'Members', NULL), ('10002.5', 'sortorder', '4', NULL), ('10002.5', 'page', NULL, '10007.5'),
	('10002.5', 'permgroups_view', '[5]', NULL),
	('10002.6', 'name', 'Widgets', NULL), ('10002.6', 'sortorder', '1', NULL), ('10002.6', 'page', NULL, '10007.6'),
	('10002.6', 'permgroups_view', '[1]', NULL),
	('10007.1', 'name', 'Welcome', NULL), ('10007.1', 'mimetype', 'text/html', NULL),
	('10007.1', 'content', 'Welcome to the Elbedor portal. Browse our products.', NULL),
	('10007.1', 'sidebar', NULL, '10007.8'), ('10007.1', 'permgroups_view', '[1]', NULL), ('10007.1', 'permgroups_edit', '[5]', NULL),
	('10007.2', 'name', 'Our products', NULL), ('10007.2', 'mimetype', 'text/html', NULL),
	('10007.2', 'content', 'Products for every need: widgets and more.', NULL), ('10007.2', 'navroot', '10002.2', NULL),
	('10007.3', 'name', 'About us', NULL), ('10007.3', 'mimetype', 'text/html', NULL),
	('10007.3', 'content', 'About the company that makes the products.', NULL),
	('10007.4', 'name', 'Archive', NULL), ('10007.4', 'mimetype', 'text/html', NULL), ('10007.4', 'content', 'Old news.', NULL),
	('10007.5', 'name', 'Members area', NULL), ('10007.5', 'mimetype', 'text/html', NULL),
	('10007.5', 'content', 'News for members only.', NULL),
	('10007.6', 'name', 'Widgets', NULL), ('10007.6', 'mimetype', 'text/html', NULL),
	('10007.6', 'content', 'Blue and green widgets.', NULL), ('10007.6', 'navroot', NULL, '10002.2'),
	('10007.7', 'name', 'Opening hours', NULL), ('10007.7', 'mimetype', 'text/plain', NULL),
	('10007.7', 'content', 'Monday to Friday, 9 to 17.', NULL),
	('10007.8', 'name', 'News', NULL), ('10007.8', 'mimetype', 'text/plain', NULL),
	('10007.8', 'content', 'The new widget catalogue is out.', NULL)
) WHERE NOT EXISTS (SELECT 1 FROM cr_attribute);

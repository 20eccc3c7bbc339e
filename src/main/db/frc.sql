-- The bundled database (assets/frc.db), as of Consts.last_updated_db (2015-01-21 00:00:00).
-- The build runs this script through sqlite3; later changes come from the update server.
-- Live rows hold the text 'null' in Deleted_at. Column order matters: the app reads some
-- columns by position.

CREATE TABLE Location_Type (
    LocationTypeID INTEGER PRIMARY KEY,
    Name TEXT,
    Created_at TEXT,
    Updated_at TEXT,
    Deleted_at TEXT,
    Description TEXT,
    Ordering_Key INTEGER
);

CREATE TABLE Locations (
    FK_LocationTypeID INTEGER,
    id INTEGER PRIMARY KEY,
    name TEXT,
    location TEXT,
    state TEXT,
    latitude TEXT,
    longitude TEXT,
    Deleted_at TEXT
);

CREATE TABLE Location_Features (
    LocationFeatureID INTEGER PRIMARY KEY,
    Name TEXT,
    FK_FeatureCategoryID INTEGER,
    Deleted_at TEXT
);

CREATE TABLE link_Location_Feature_Categories (
    id INTEGER PRIMARY KEY,
    CategoryName TEXT
);

CREATE TABLE link_Location_Features (
    FK_LocationID INTEGER,
    FK_LocationFeatureID INTEGER,
    PRIMARY KEY (FK_LocationID, FK_LocationFeatureID)
);

CREATE TABLE Location_Type_Icons (
    id INTEGER PRIMARY KEY,
    FK_LocationTypeID INTEGER,
    URL TEXT,
    Deleted_at TEXT
);

CREATE TABLE Locations_Icons (
    id INTEGER PRIMARY KEY,
    FK_Location_FeatureID INTEGER,
    URL TEXT,
    Deleted_at TEXT
);

CREATE TABLE Locations_Images (
    id INTEGER PRIMARY KEY,
    FK_LocationID INTEGER,
    URL TEXT,
    Deleted_at TEXT
);

CREATE TABLE Suburbs (
    id INTEGER PRIMARY KEY,
    postcode TEXT,
    suburb TEXT,
    dc TEXT,
    State TEXT,
    type TEXT,
    latitude TEXT,
    longitude TEXT
);

INSERT INTO Location_Type VALUES
 (1, 'Free Camp Sites', '2013-01-10 00:00:00', '2014-11-02 00:00:00', 'null',
  '<p>Free camp sites across Australia: bush camps, river flats and road side stops where you can stay the night at no cost.</p>', 1),
 (2, 'Low Cost Camp Sites', '2013-01-10 00:00:00', '2014-11-02 00:00:00', 'null',
  '<p>Camp grounds that ask a small fee, <b>usually under $15 a night</b>, often with showers and drinking water.</p>', 2),
 (3, 'Rest Areas', '2013-01-10 00:00:00', '2014-11-02 00:00:00', 'null',
  '<p>Highway rest areas where an overnight stop is allowed.</p>', 3),
 (4, 'Caravan Parks', '2013-01-10 00:00:00', '2014-11-02 00:00:00', 'null',
  '<p>Budget caravan parks with powered sites.</p>', 4),
 (5, 'Dump Points', '2013-01-10 00:00:00', '2014-06-30 00:00:00', '2014-06-30 00:00:00',
  '<p>Withdrawn: dump points are now listed as a feature.</p>', 5);

INSERT INTO Location_Type_Icons VALUES
 (1, 1, 'http://updates.example/icons/t1.png', 'null'),
 (2, 2, 'http://updates.example/icons/t2.png', 'null'),
 (3, 3, 'http://updates.example/icons/t3.png', 'null'),
 (4, 4, 'http://updates.example/icons/t4.png', 'null');

INSERT INTO link_Location_Feature_Categories VALUES
 (1, 'Facilities'),
 (2, 'Suitability'),
 (3, 'Activities');

INSERT INTO Location_Features VALUES
 (1, 'Toilets', 1, 'null'),
 (2, 'Showers', 1, 'null'),
 (3, 'Drinking Water', 1, 'null'),
 (4, 'BBQ', 1, 'null'),
 (5, 'Caravans', 2, 'null'),
 (6, 'Big Rigs', 2, 'null'),
 (7, 'Pets Allowed', 2, 'null'),
 (8, 'Fishing', 3, 'null'),
 (9, 'Swimming', 3, 'null'),
 (10, 'Bushwalking', 3, 'null');

INSERT INTO Locations_Icons VALUES
 (1, 1, 'http://updates.example/icons/f1.png', 'null'),
 (2, 2, 'http://updates.example/icons/f2.png', 'null'),
 (3, 3, 'http://updates.example/icons/f3.png', 'null'),
 (4, 4, 'http://updates.example/icons/f4.png', 'null'),
 (5, 5, 'http://updates.example/icons/f5.png', 'null'),
 (6, 6, 'http://updates.example/icons/f6.png', 'null'),
 (7, 7, 'http://updates.example/icons/f7.png', 'null'),
 (8, 8, 'http://updates.example/icons/f8.png', 'null'),
 (9, 9, 'http://updates.example/icons/f9.png', 'null'),
 (10, 10, 'http://updates.example/icons/f10.png', 'null');

INSERT INTO Locations VALUES
 (1, 1, 'Bells Creek Rest Camp', 'Newell Hwy, 12 km north of Parkes', 'NSW', '-33.03', '148.17', 'null'),
 (1, 2, 'Murray River Bend', 'River Rd, 8 km east of Echuca', 'VIC', '-36.13', '144.84', 'null'),
 (1, 3, 'Burdekin River Crossing', 'Bruce Hwy, south bank near Home Hill', 'QLD', '-19.66', '147.41', 'null'),
 (2, 4, 'Coorong Bush Camp', 'Princes Hwy, 20 km south of Meningie', 'SA', '-35.86', '139.46', 'null'),
 (1, 5, 'Lake Argyle Lookout Camp', 'Lake Argyle Rd, 35 km south of Kununurra', 'WA', '-16.11', '128.74', 'null'),
 (3, 6, 'Pine Creek Rest Area', 'Stuart Hwy, 3 km north of Pine Creek', 'NT', '-13.80', '131.83', 'null'),
 (2, 7, 'Freycinet Gateway Camp', 'Tasman Hwy, 5 km north of Swansea', 'TAS', '-42.08', '148.06', 'null'),
 (4, 8, 'Katherine Gorge Caravan Park', 'Gorge Rd, 30 km east of Katherine', 'NT', '-14.32', '132.42', 'null'),
 (1, 9, 'Cotter River Flats', 'Brindabella Rd, west of Canberra', 'ACT', '-35.32', '148.94', 'null'),
 (3, 10, 'Hay Plains Rest Area', 'Sturt Hwy, 10 km east of Hay', 'NSW', '-34.51', '144.94', 'null'),
 (1, 11, 'Goolwa Beach Camp', 'Beach Rd, Goolwa South', 'SA', '-35.52', '138.78', 'null'),
 (1, 12, 'Jervis Bay Bush Camp', 'Jervis Bay Territory, off Jervis Bay Rd', 'na', '-35.13', '150.70', 'null'),
 (1, 13, 'Old Quarry Camp', 'Closed: Mitchell Hwy, south of Dubbo', 'NSW', '-32.40', '148.55', '2014-12-01 00:00:00'),
 (2, 14, 'Dinner Plain Low Cost Camp', 'Great Alpine Rd, east of Mt Hotham', 'VIC', '-37.02', '147.24', 'null');

INSERT INTO link_Location_Features VALUES
 (1, 1), (1, 3), (1, 5), (1, 7), (1, 8),
 (2, 1), (2, 4), (2, 5), (2, 8), (2, 9),
 (3, 5), (3, 6), (3, 8),
 (4, 1), (4, 2), (4, 3), (4, 7), (4, 8),
 (5, 1), (5, 5), (5, 6), (5, 9), (5, 10),
 (6, 1), (6, 5), (6, 6),
 (7, 1), (7, 2), (7, 3), (7, 9), (7, 10),
 (8, 1), (8, 2), (8, 3), (8, 4), (8, 5), (8, 9),
 (9, 1), (9, 7), (9, 9), (9, 10),
 (10, 1), (10, 5), (10, 6),
 (11, 1), (11, 3), (11, 7), (11, 8), (11, 9),
 (12, 1), (12, 10),
 (13, 1), (13, 5),
 (14, 1), (14, 2), (14, 10);

INSERT INTO Locations_Images VALUES
 (1, 1, 'http://updates.example/images/p1.jpg', 'null'),
 (2, 1, 'http://updates.example/images/p2.jpg', 'null'),
 (3, 2, 'http://updates.example/images/p3.jpg', 'null'),
 (4, 5, 'http://updates.example/images/p4.jpg', 'null'),
 (5, 7, 'http://updates.example/images/p5.jpg', 'null');

INSERT INTO Suburbs VALUES
 (1, '2870', 'PARKES', 'PARKES', 'NSW', 'Delivery Area', '-33.14', '148.18'),
 (2, '2830', 'DUBBO', 'DUBBO', 'NSW', 'Delivery Area', '-32.25', '148.60'),
 (3, '2711', 'HAY', 'HAY', 'NSW', 'Delivery Area', '-34.50', '144.84'),
 (4, '2370', 'GLEN INNES', 'GLEN INNES', 'NSW', 'Delivery Area', '-29.74', '151.74'),
 (5, '3564', 'ECHUCA', 'ECHUCA', 'VIC', 'Delivery Area', '-36.13', '144.75'),
 (6, '3550', 'BENDIGO', 'BENDIGO', 'VIC', 'Delivery Area', '-36.76', '144.28'),
 (7, '7190', 'SWANSEA', 'SWANSEA', 'TAS', 'Delivery Area', '-42.12', '148.07'),
 (8, '7000', 'HOBART', 'HOBART', 'TAS', 'Delivery Area', '-42.88', '147.33'),
 (9, '0850', 'KATHERINE', 'KATHERINE', 'NT', 'Delivery Area', '-14.47', '132.26'),
 (10, '0800', 'DARWIN', 'DARWIN', 'NT', 'Delivery Area', '-12.46', '130.84'),
 (11, '4810', 'TOWNSVILLE', 'TOWNSVILLE', 'QLD', 'Delivery Area', '-19.26', '146.82'),
 (12, '4806', 'HOME HILL', 'HOME HILL', 'QLD', 'Delivery Area', '-19.66', '147.41'),
 (13, '5264', 'MENINGIE', 'MENINGIE', 'SA', 'Delivery Area', '-35.69', '139.34'),
 (14, '5214', 'GOOLWA', 'GOOLWA', 'SA', 'Delivery Area', '-35.50', '138.78'),
 (15, '6743', 'KUNUNURRA', 'KUNUNURRA', 'WA', 'Delivery Area', '-15.77', '128.74'),
 (16, '6725', 'BROOME', 'BROOME', 'WA', 'Delivery Area', '-17.96', '122.24'),
 (17, '2600', 'CANBERRA', 'CANBERRA', 'ACT', 'Delivery Area', '-35.28', '149.13'),
 (18, '2620', 'THARWA', 'QUEANBEYAN', 'ACT', 'Delivery Area', '-35.51', '149.07');

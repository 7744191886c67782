CREATE TABLE IF NOT EXISTS session (profileid TEXT UNIQUE, email TEXT, jwt TEXT, refresh TEXT, clientid TEXT, managedby TEXT, issuer TEXT)

package ninja.wpapp.wordpress;

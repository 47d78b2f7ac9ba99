package com.drarivik.kwifi.logic;

import java.io.InputStream;

/** Loads a rules file that ConfigManager registers. */
public interface ProducerLoader {
   boolean loadFromStream(InputStream stream);

   int getRulesVersion();

   boolean copyFile(String oldPath, String newPath);
}

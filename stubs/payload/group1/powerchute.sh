#!/bin/sh
# Stand-in agent start script: records a pid file and checks the Java executable, then exits.
cd GSUB_INSTALL_PATH || exit 1
echo $$ > pcns.pid
JAVA_HOME -version > /dev/null 2>&1

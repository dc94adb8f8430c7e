#!/bin/sh
# Stand-in start-up script: start runs the agent start script, stop removes its pid file.
INSTALL_PATH=GSUB_INSTALL_PATH
case "$1" in
start) "$INSTALL_PATH/powerchute.sh" ;;
stop) rm -f "$INSTALL_PATH/pcns.pid" ;;
esac

#!/bin/sh
echo "Stand-in uninstall command: the uninstall steps would run here."

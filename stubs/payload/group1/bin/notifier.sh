#!/bin/sh
# Stand-in notifier command.

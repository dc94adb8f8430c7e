#!/bin/sh
# Stand-in shutdown command.

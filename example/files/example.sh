#!/bin/sh
# The example program the example install image installs.
echo "Hello from the Example program $*"

#!/bin/bash
# Unpacks each AAR in $1 into $2/<name>/ (its res/ is linked later by aapt) and merges its
# classes.jar into the class folder $3.
set -e
for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$2/$name" && mkdir -p "$2/$name"
    unzip -q -o "$aar" -d "$2/$name"
    if [ -f "$2/$name/classes.jar" ]; then
        unzip -q -o "$2/$name/classes.jar" -x 'META-INF/*' -d "$3"
    fi
done

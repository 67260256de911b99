#!/usr/bin/env bash
# Starts the app on this machine: serves stubs/ (the stand-in for the config and share servers)
# on 127.0.0.1:8765, the address assets/customer_config.json names, then opens the home under
# Robolectric, prints the words on screen and writes target/home.png.
set -e
cd "$(dirname "$0")"
mkdir -p stubs/apk
# The market installs only files over 1 MiB, so the served apps are large dummy files.
for name in com.example.tv.karaoke com.example.tv.movies com.example.tv.kids com.example.tv.movie1 \
        com.example.tv.movie2 com.example.tv.movie3 com.example.tv.movie4 com.example.tv.live \
        com.example.tv.vod com.example.tv.music com.example.tv.games apphelper; do
    [ -f "stubs/apk/$name.apk" ] || head -c 2097152 /dev/zero > "stubs/apk/$name.apk"
done
python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs > /dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsurefire.useFile=false

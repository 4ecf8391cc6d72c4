#!/bin/sh
# Stand-in for the SOI batch that GenerateSOI runs (SORWS_TESTBATCH_PATH): not the real batch.
# It copies the request file that it is given to the same path with .soi appended.
cp "$1" "$1.soi"

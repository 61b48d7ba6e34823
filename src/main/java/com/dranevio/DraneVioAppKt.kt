package com.dranevio

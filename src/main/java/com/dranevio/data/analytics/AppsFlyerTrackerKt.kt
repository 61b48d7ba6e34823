package com.dranevio.data.analytics
